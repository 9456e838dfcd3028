package app.bridge;

import com.pelronex.app.MainActivity;

/** Tugas UI [MainActivity]; [kind] memilih tugas. */
public final class ActivityTask implements Runnable {
    public final MainActivity activity;
    public final int kind;

    public ActivityTask(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Kind 0 updates the orientation before sending screen info, so the info reflects it. Kind
        // 1 only sends. Any other value builds the WebView.
        switch (kind) {
            case 0 -> {
                activity.updateOrientation();
                activity.sendScreenInfo();
            }
            case 1 ->
                activity.sendScreenInfo();
            default -> { // buat WebView bila belum ada dan activity masih hidup
                if (activity.webView == null && !activity.isDestroyed()) activity.setupWebView();
            }
        }
    }
}
