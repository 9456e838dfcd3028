package coroutines;

import kotlinx.coroutines.DefaultExecutor;
import kotlinx.coroutines.android.HandlerContext;
import kotlinx.coroutines.internal.MainDispatcherLoader;

public abstract class DefaultDelay {
    public static final kotlinx.coroutines.Delay delay;

    // Memakai dispatcher utama sebagai sumber delay hanya bila properti sistem mengizinkannya.
    static {
        String property = null;
        try {
            property = System.getProperty("kotlinx.coroutines.main.delay");
        } catch (SecurityException ignored) {}
        kotlinx.coroutines.Delay chosen;
        // Only the string "true" (any case) turns this branch off; an unset or unreadable property
        // keeps DefaultExecutor.
        if (property != null ? !Boolean.parseBoolean(property) : true) {
            chosen = DefaultExecutor.INSTANCE;
        } else {
            HandlerContext main = (HandlerContext) MainDispatcherLoader.dispatcher;
            chosen = main;
            // Falls back to DefaultExecutor when MainDispatcherLoader.dispatcher is null.
            if (chosen == null) {
                chosen = DefaultExecutor.INSTANCE;
            }
        }
        delay = chosen;
    }
}
