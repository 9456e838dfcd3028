/*
 * Click listener bound to one MainActivity; every click calls recreate(), so the activity is torn
 * down and rebuilt.
 */
package app.bridge;

import android.view.View;

import com.pelronex.app.MainActivity;

// Klik: buat ulang activity.
public final class RecreateOnClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public RecreateOnClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.recreate();
    }
}
