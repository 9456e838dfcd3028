package c1;

import kotlinx.coroutines.DefaultExecutor;
import kotlinx.coroutines.android.HandlerContext;
import kotlinx.coroutines.internal.MainDispatcherLoader;
import kotlinx.coroutines.scheduling.DefaultScheduler;

public abstract class z_2 {
    public static final kotlinx.coroutines.Delay a;

    // Memakai dispatcher utama sebagai sumber delay hanya bila properti sistem mengizinkannya.
    static {
        int propsInit = kotlinx.coroutines.internal.SystemPropsKt.getAVAILABLE_PROCESSORS();
        String property = null;
        try {
            property = System.getProperty("kotlinx.coroutines.main.delay");
        } catch (SecurityException ignored) {}
        kotlinx.coroutines.Delay delay;
        // Only the string "true" (any case) turns this branch off; an unset or unreadable property
        // keeps DefaultExecutor.
        if (property != null ? !Boolean.parseBoolean(property) : true) {
            delay = DefaultExecutor.INSTANCE;
        } else {
            DefaultScheduler dispatcher = DefaultScheduler.INSTANCE;
            HandlerContext main = (HandlerContext) MainDispatcherLoader.dispatcher;
            delay = main;
            HandlerContext linked = main != null ? main.getImmediate() : null;
            // Falls back to DefaultExecutor when MainDispatcherLoader.dispatcher is null.
            if (delay == null) {
                delay = DefaultExecutor.INSTANCE;
            }
        }
        a = delay;
    }
}
