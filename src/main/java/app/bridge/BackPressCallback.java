/*
 * Sends every back press from the activity's dispatcher to the page as an event instead of
 * finishing the activity. The page receives an empty JSON object as payload.
 */
package app.bridge;

import androidx.activity.OnBackPressedCallback;

import com.pelronex.app.MainActivity;

import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public final class BackPressCallback extends OnBackPressedCallback {
    public final MainActivity activity;
    /**
     * A copy-on-write list lets listeners be iterated while others are added or removed, without
     * ConcurrentModificationException.
     */
    public final CopyOnWriteArrayList listeners;

    public BackPressCallback(MainActivity mainActivity) {
        // true enables the callback from the start, so while it is registered the default back
        // handling does not run.
        super(true);
        this.activity = mainActivity;
        this.listeners = new CopyOnWriteArrayList();
    }

    /**
     * The back key or gesture is handed to the page as "kembali". The page decides what it means;
     * it can answer with keBelakang to move the task to the back.
     */
    @Override
    public final void handleOnBackPressed() {
        this.activity.jsBridge.dispatchEvent("kembali", new JSONObject());
    }
}
