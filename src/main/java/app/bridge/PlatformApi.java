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
        // Behavior 2 lets hidden bars reappear briefly on a swipe.
        windowInsetsController.setSystemBarsBehavior(2);
    }

    public static void setLightStatusBar(WindowInsetsController windowInsetsController) {
        // The mask limits the change to the light status bar bit (8). Passing 0 with the same mask
        // clears only that bit.
        windowInsetsController.setSystemBarsAppearance(8, 8);
    }

    public static void clearLightStatusBar(WindowInsetsController windowInsetsController) {
        windowInsetsController.setSystemBarsAppearance(0, 8);
    }

    public static void setLightNavBar(WindowInsetsController windowInsetsController) {
        // Bit 16 is light navigation bars. The other appearance bits are left untouched.
        windowInsetsController.setSystemBarsAppearance(16, 16);
    }

    public static void clearLightNavBar(WindowInsetsController windowInsetsController) {
        windowInsetsController.setSystemBarsAppearance(0, 16);
    }
}
