package app.bridge;

import android.view.View;

import com.pelronex.app.MainActivity;

import org.json.JSONObject;

/**
 * target must be a PermissionRequester for a and a MainActivity for b. The wrong type fails with
 * ClassCastException.
 */
public final class InsetsListener implements q.b_2 {
    public final Object target;

    public InsetsListener(Object obj) {
        this.target = obj;
    }

    public void a(Object result) {
        PermissionRequester permissionRequester = (PermissionRequester) this.target;
        Boolean granted = (Boolean) result;
        // A null result throws here, before the dialog is touched.
        granted.getClass();
        c1.a1_2 rationaleDialog = permissionRequester.rationaleDialog;
        if (rationaleDialog != null) {
            rationaleDialog.H(granted);
        }
        // Cleared so the same dialog is answered only once.
        permissionRequester.rationaleDialog = null;
    }

    public q.a0_2 b(View view, q.a0_2 windowInsets) {
        try {
            MainActivity mainActivity = (MainActivity) this.target;
            int state = MainActivity.STATE;
            u0.g_2.e(view, "v");
            q.w_2 insetsImpl = windowInsets.a;
            o.a_2 barInsets = insetsImpl.f(647);
            u0.g_2.d(barInsets, "getInsets(...)");
            o.a_2 imeInsets = insetsImpl.f(8);
            u0.g_2.d(imeInsets, "getInsets(...)");

            int i = imeInsets.d;
            // Bottom padding follows the keyboard inset so content stays above the keyboard.
            view.setPadding(0, 0, 0, i);

            float f = mainActivity.getResources().getDisplayMetrics().density;
            // Pixels are converted to dp, so 63 px at density 2.625 gives 24. bawah is 0 while the
            // keyboard inset is positive, because the padding already covers it.
            JSONObject put = new JSONObject().put("atas", Math.round(barInsets.b / f)).put("bawah", i <= 0 ? Math.round(barInsets.d / f) : 0).put("kiri", Math.round(barInsets.a / f)).put("kanan", Math.round(barInsets.c / f));
            // The event is dispatched only when the JSON text differs from the last one sent, so
            // repeated identical insets do not fire again.
            if (!u0.g_2.a(put.toString(), mainActivity.insets.toString())) {
                mainActivity.insets = put;
                JsBridge jsBridge = mainActivity.jsBridge;
                if (jsBridge == null) {
                    u0.g_2.h("jembatan");
                    throw null;
                }
                jsBridge.dispatchEvent("inset", put);
            }

            q.a0_2 consumed = q.a0_2.b;
            u0.g_2.d(consumed, "CONSUMED");
            return consumed;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Meneruskan pengecualian bertanda (mis. JSONException) tanpa membungkusnya.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
