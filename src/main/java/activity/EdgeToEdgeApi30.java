/*
 * Replaces the layout step of EdgeToEdgeStrategy on API 30 and later with the window's insets
 * controller instead of view flags. The inherited apply still sets the bar colours afterwards.
 */
package activity;

import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

import app.bridge.PlatformApi;

/** Edge to edge from API 30, through the window's insets controller. */
public final class EdgeToEdgeApi30 extends EdgeToEdgeStrategy {

    @Override
    void drawBehindBars(Window window, View view, boolean statusBarIsDark, boolean navigationBarIsDark) {
        // With decor fitting turned off, content draws under the bars. The view argument is not
        // needed on this path.
        window.setDecorFitsSystemWindows(false);
        WindowInsetsController controller = window.getInsetsController();
        if (statusBarIsDark) {
            PlatformApi.clearLightStatusBar(controller);
        } else {
            PlatformApi.setLightStatusBar(controller);
        }
        if (navigationBarIsDark) {
            PlatformApi.clearLightNavBar(controller);
        } else {
            PlatformApi.setLightNavBar(controller);
        }
    }
}
