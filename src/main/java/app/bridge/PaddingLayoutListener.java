package app.bridge;

import android.view.View;

import com.pelronex.app.MainActivity;

// Menjaga padding kiri/kanan: minimal 28dp, atau cukup untuk membatasi lebar konten 480dp.
public final class PaddingLayoutListener implements View.OnLayoutChangeListener {
    public final float dp;

    public PaddingLayoutListener(float dp) {
        this.dp = dp;
    }

    @Override
    public final void onLayoutChange(View v, int l, int t, int r, int b,
                               int ol, int ot, int or, int ob) {
        float density = dp;
        int minPadding = MainActivity.dpToPx(density, 28);   // padding paling kecil
        int maxContent = MainActivity.dpToPx(density, 480);  // lebar konten paling besar
        // For example, if 28dp is 56px and 480dp is 960px, a 1200px view gets (1200-960)/2 = 120px
        // per side, and an 800px view gets the 56px minimum.
        int sideMargin = Math.max(minPadding, ((r - l) - maxContent) / 2);
        if (v.getPaddingLeft() != sideMargin) {              // hanya ubah bila berbeda
            // Posted rather than applied inside the layout callback. The inequality check above
            // stops repeated relayouts.
            v.post(new PaddingRunnable(v, sideMargin, density));
        }
    }
}
