package activity;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Lays the window out behind the status and navigation bars. This base version is for API 29 and
 * uses the system UI flags; EdgeToEdgeApi30 uses the insets controller.
 */
public class EdgeToEdgeStrategy {

    /**
     * Each bar gets its style's scrim as colour and no contrast scrim from the system. A bar that is
     * dark gets light icons, any other bar dark icons.
     */
    public void apply(SystemBarStyle statusBarStyle, SystemBarStyle navigationBarStyle, Window window, View view,
            boolean statusBarIsDark, boolean navigationBarIsDark) {
        drawBehindBars(window, view, statusBarIsDark, navigationBarIsDark);
        window.setStatusBarColor(statusBarStyle.scrim);
        window.setNavigationBarColor(navigationBarStyle.scrim);
        window.setStatusBarContrastEnforced(false);
        window.setNavigationBarContrastEnforced(false);
    }

    void drawBehindBars(Window window, View view, boolean statusBarIsDark, boolean navigationBarIsDark) {
        // 1792 is LAYOUT_STABLE | LAYOUT_HIDE_NAVIGATION | LAYOUT_FULLSCREEN.
        int flags = view.getSystemUiVisibility() | 1792;
        // 8192 is LIGHT_STATUS_BAR and 16 is LIGHT_NAVIGATION_BAR.
        flags = statusBarIsDark ? flags & ~8192 : flags | 8192;
        flags = navigationBarIsDark ? flags & ~16 : flags | 16;
        view.setSystemUiVisibility(flags);
    }

    /**
     * 1 is LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES.
     */
    public void adjustCutout(Window window) {
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.layoutInDisplayCutoutMode = 1;
        window.setAttributes(attributes);
    }
}
