package app.bridge;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Map;

import org.json.JSONObject;
import r.m_2;
import u0.Intrinsics;

/**
 * Jembatan ke JavaScript di WebView; balasan dan peristiwa selalu dikirim
 * dari thread utama.
 */
public final class JsBridge {
    public c0.g_2 webView;
    public boolean ready;
    public final Object handler;
    public final m_2 lifecycle;
    public final c1.p scope;
    public final Handler mainHandler;

    public JsBridge(Map handler, m_2 siklus, c1.p scope) {
        this.handler = handler;
        this.lifecycle = siklus;
        this.scope = scope;
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Kirim pesan ke JS lewat proksi balasan; dipindah ke thread utama bila
     * dipanggil dari thread lain. Kegagalan hanya dicatat.
     */
    public final void postReply(c0.g_2 wv, String reply) {
        // Off the main thread, the same call is reposted and this one returns. The send happens
        // later.
        if (!Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
            mainHandler.post(new BridgeTask(this, wv, reply));
            return;
        }
        try {
            // When the feature is missing, the exception lands in the catch below and is only
            // logged.
            if (!c0.m_2.g.a()) {
                throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
            }
            wv.a.postMessage(reply);
        } catch (Exception e) {
            // Only the exception class name is logged, never the message or the reply text.
            Log.w("DGHP", "balasan jembatan gagal: " + e.getClass().getSimpleName());
        }
    }

    /**
     * Pancarkan peristiwa {ev, d} ke JS. Boleh dipanggil dari thread mana pun;
     * no-op bila WebView belum ada atau jembatan belum siap.
     */
    public final void dispatchEvent(String ev, JSONObject data) {
        try {
            if (!Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
                // The posted task calls back into this method, which then passes the main-thread
                // check.
                mainHandler.post(new BridgeTask(this, ev, data));
                return;
            }
            c0.g_2 webView = this.webView;
            // Events sent before a WebView is attached and ready are dropped, not queued.
            if (webView == null || !this.ready) {
                return;
            }
            ResultHelper resultHelper = ResultHelper.INSTANCE;
            // With org.json, a null data removes the "d" key rather than storing null.
            String jSONObject = new JSONObject().put("ev", ev).put("d", data).toString();
            postReply(webView, jSONObject);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Melempar ulang pengecualian terperiksa tanpa deklarasi throws.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
