package app.bridge;

import android.view.View;

import com.pelronex.app.MainActivity;

// Menjaga padding kiri/kanan: minimal 28dp, atau cukup untuk membatasi lebar konten 480dp.
public final class PaddingLayoutListener implements View.OnLayoutChangeListener {
    public final float density;

    public PaddingLayoutListener(float density) {
        this.density = density;
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int minPadding = MainActivity.dpToPx(density, 28);   // padding paling kecil
        int maxContent = MainActivity.dpToPx(density, 480);  // lebar konten paling besar
        // For example, if 28dp is 56px and 480dp is 960px, a 1200px view gets (1200-960)/2 = 120px
        // per side, and an 800px view gets the 56px minimum.
        int sidePadding = Math.max(minPadding, ((right - left) - maxContent) / 2);
        if (v.getPaddingLeft() != sidePadding) {              // hanya ubah bila berbeda
            // Posted rather than applied inside the layout callback. The inequality check above
            // stops repeated relayouts.
            v.post(new PaddingRunnable(v, sidePadding, density));
        }
    }
}
