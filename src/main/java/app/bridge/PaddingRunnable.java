package app.bridge;

import android.view.View;

import com.pelronex.app.MainActivity;

// Pasang padding samping yang dihitung, plus 48dp atas dan bawah.
public final class PaddingRunnable implements Runnable {
    public final View view;
    public final int left;
    public final float px;

    public PaddingRunnable(View view, int left, float px) {
        this.view = view;
        this.left = left;
        this.px = px;
    }

    @Override
    public final void run() {
        // px is passed to dpToPx as the density, despite its name.
        int v = MainActivity.dpToPx(this.px, 48);
        // The same left value is used for both sides.
        this.view.setPadding(this.left, v, this.left, v);
    }
}
