/*
 * Wraps an androidx insets listener as a platform View listener: each platform WindowInsets is
 * wrapped as WindowInsetsCompat for the listener, and the compat result it returns is unwrapped
 * for the view.
 */
package viewcompat;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Gives a view's window insets to an androidx insets listener, as WindowInsetsCompat. (ViewCompat
 * does the same, but it reads androidx.core's resources, which this build does not package.)
 */
public final class InsetsHelper {
    public static void setOnApplyWindowInsetsListener(View view, OnApplyWindowInsetsListener listener) {
        view.setOnApplyWindowInsetsListener((v, insets) ->
                listener.onApplyWindowInsets(v, WindowInsetsCompat.toWindowInsetsCompat(insets)).toWindowInsets());
    }
}
