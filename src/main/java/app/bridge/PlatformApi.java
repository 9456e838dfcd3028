package app.bridge;

import android.os.PowerManager;
import android.view.WindowInsetsController;

public abstract class PlatformApi {

    /**
     * Requires API 30. The forecast looks 10 seconds ahead, and the result may be NaN.
     */
    public static float thermalHeadroom(PowerManager powerManager) {
        return powerManager.getThermalHeadroom(10);
    }

    public static void setTransientBars(WindowInsetsController windowInsetsController) {
        // Hidden bars reappear briefly on a swipe.
        windowInsetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }

    public static void setLightStatusBar(WindowInsetsController windowInsetsController) {
        // The mask limits the change to the light status bar bit. Passing 0 with the same mask
        // clears only that bit.
        windowInsetsController.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }

    public static void clearLightStatusBar(WindowInsetsController windowInsetsController) {
        windowInsetsController.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }

    public static void setLightNavBar(WindowInsetsController windowInsetsController) {
        // The other appearance bits are left untouched.
        windowInsetsController.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS,
                WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    }

    public static void clearLightNavBar(WindowInsetsController windowInsetsController) {
        windowInsetsController.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    }
}
