package app.bridge;

import androidx.activity.OnBackPressedCallback;

import com.pelronex.app.MainActivity;

import org.json.JSONObject;

public final class ListenerRegistry extends OnBackPressedCallback {
    public final MainActivity activity;

    public ListenerRegistry(MainActivity mainActivity) {
        super(true);
        this.activity = mainActivity;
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
