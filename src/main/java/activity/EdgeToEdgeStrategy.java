/*
 * Puts a window into edge-to-edge layout in one call. apply first runs drawBehindBars, which a
 * subclass may replace, then sets both bar colours and drops the system contrast scrim.
 * adjustCutout is a separate call that lets content extend into short-edge display cutouts.
 */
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
        // The view's current flags are kept and the three layout flags added, so unrelated
        // visibility bits survive.
        int flags = view.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        // The light-status-bar flag gives dark icons, so a dark bar clears it. For example,
        // statusBarIsDark true removes the bit.
        flags = statusBarIsDark ? flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        flags = navigationBarIsDark ? flags & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR : flags | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        view.setSystemUiVisibility(flags);
    }

    public void adjustCutout(Window window) {
        WindowManager.LayoutParams attributes = window.getAttributes();
        // The attributes are read, changed and written back with setAttributes, which is what
        // applies the new cutout mode to the window.
        attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(attributes);
    }
}
