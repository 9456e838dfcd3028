package app.bridge;

import android.content.res.AssetManager;

import com.pelronex.app.MainActivity;
import java.io.File;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import theme.store.ThemeStore;

/**
 * Variant 0 returns the shared uiSource value. Any other variant builds a new ContentSource
 * on each call.
 */
public final class UiSourceSupplier implements Function0 {
    public final int variant;
    public final MainActivity activity;

    public UiSourceSupplier(MainActivity mainActivity, int variant) {
        this.variant = variant;
        this.activity = mainActivity;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        return create();
    }

    public final Object create() {
        int variant = this.variant;
        MainActivity mainActivity = this.activity;
        switch (variant) {
            case 0:
                return (ContentSource) mainActivity.uiSource.getValue();
            default:
                // Throws if viewState has not been initialized yet.
                ThemeStore tampilan = mainActivity.viewState;
                if (tampilan == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("tampilan");
                    throw null;
                }
                // Prefer a downloaded UI folder, fall back to the bundled assets.
                File file = ((VersionInfo) tampilan.third).file;
                return file != null ? new ContentSource(file) : new ContentSource((AssetManager) tampilan.first, "dg-ui");
        }
    }
}
