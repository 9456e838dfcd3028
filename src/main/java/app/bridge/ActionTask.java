package app.bridge;

import com.pelronex.app.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import org.json.JSONObject;

/**
 * Tugas WebBridge: kirim peristiwa inset/layar/latar/jaringan ke JS (jenis 0) atau
 * serahkan aktivitas ke TokenManager (jenis lain).
 */
public final class ActionTask implements Function0 {
    /**
     * 0 sends the UI events again. Any other value hands the activity to TokenManager and returns
     * its result.
     */
    public final int kind;

    public final WebBridge bridge;

    public ActionTask(WebBridge bridge, int kind) {
        this.kind = kind;
        this.bridge = bridge;
    }

    @Override
    public final Object invoke() {
        try {
            switch (this.kind) {
                case 0:
                    // Events go out in the order inset, layar, latar. The screen info is stored in
                    // lastScreenInfo before it is sent.
                    MainActivity mainActivity = this.bridge.activity;
                    JsBridge jsBridge = mainActivity.jsBridge;
                    JSONObject insets = mainActivity.insets;
                    jsBridge.dispatchEvent("inset", insets);
                    JSONObject screenInfo = mainActivity.buildScreenInfo();
                    mainActivity.lastScreenInfo = screenInfo;
                    JsBridge jsBridge2 = mainActivity.jsBridge;
                    jsBridge2.dispatchEvent("layar", screenInfo);
                    JsBridge jsBridge3 = mainActivity.jsBridge;
                    // depan carries whether the activity is currently resumed.
                    JSONObject foreground = new JSONObject().put("depan", mainActivity.resumed);
                    jsBridge3.dispatchEvent("latar", foreground);
                    // The network type is first reported at registration, before the page is
                    // ready, so the last known type is sent again here.
                    String jenis = mainActivity.lastNetworkType;
                    if (jenis != null) {
                        mainActivity.jsBridge.dispatchEvent("jaringan", new JSONObject().put("ada", !jenis.equals("tidak")).put("jenis", jenis));
                    }
                    return Unit.INSTANCE;
                default:
                    return UpdateChecker.INSTANCE.getStore(this.bridge.activity);
            }
        } catch (Throwable thrown) {
            // A JSONException from put surfaces here unchanged.
            throw sneakyThrow(thrown);
        }
    }

    // Melempar ulang pengecualian terperiksa tanpa deklarasi throws.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
