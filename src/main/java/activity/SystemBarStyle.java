/*
 * Pairs a bar colour, always transparent here, with a DarkModeDetector. apply in
 * EdgeToEdgeStrategy reads scrim as the bar colour.
 */
package activity;

import android.graphics.Color;

/**
 * Style of one system bar drawn edge to edge: the bar itself is transparent (scrim), and
 * detectDarkMode decides whether it counts as dark, which gives it light icons.
 */
public final class SystemBarStyle {
    public final int scrim;
    public final DarkModeDetector detectDarkMode;

    public SystemBarStyle(DarkModeDetector detectDarkMode) {
        this.scrim = Color.TRANSPARENT;
        this.detectDarkMode = detectDarkMode;
    }
}
