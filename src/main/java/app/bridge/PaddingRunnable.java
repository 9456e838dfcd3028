package app.bridge;

import android.view.View;

import com.pelronex.app.MainActivity;

// Pasang padding samping yang dihitung, plus 48dp atas dan bawah.
public final class PaddingRunnable implements Runnable {
    public final View view;
    public final int sidePadding;
    public final float density;

    public PaddingRunnable(View view, int sidePadding, float density) {
        this.view = view;
        this.sidePadding = sidePadding;
        this.density = density;
    }

    @Override
    public final void run() {
        int verticalPadding = MainActivity.dpToPx(this.density, 48);
        // The same side padding is used for both sides.
        this.view.setPadding(this.sidePadding, verticalPadding, this.sidePadding, verticalPadding);
    }
}
