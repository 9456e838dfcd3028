/*
 * Decides whether one system bar counts as dark: always for mode 0, and otherwise by masking the
 * night bits of the configuration's uiMode.
 */
package activity;

import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * Tells whether a system bar counts as dark. Mode 0 is the dark style, dark whatever the night
 * setting; any other mode follows the night setting in the resources.
 */
public final class DarkModeDetector {
    public final int mode;

    public DarkModeDetector(int mode) {
        this.mode = mode;
    }

    public boolean invoke(Resources resources) {
        // Example: mode 1 in night mode gives true and mode 1 in day mode gives false.
        return this.mode == 0
                || (resources.getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }
}
