/*
 * Adapter with two roles, chosen by the type of target. One relays a permission result into a
 * pending coroutine result. The other turns window insets into view padding plus a JSON "inset"
 * event for the page. Inset pixels are converted to density-independent values, and the event is
 * sent only when those values change.
 */
package app.bridge;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.pelronex.app.MainActivity;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.CompletableDeferred;

import org.json.JSONObject;

/**
 * target must be a PermissionRequester for onActivityResult and a MainActivity for insets. The wrong type fails with
 * ClassCastException.
 */
public final class InsetsListener implements OnApplyWindowInsetsListener {
    public final Object target;

    public InsetsListener(Object obj) {
        this.target = obj;
    }

    /**
     * Completes the requester's pending deferred with the boolean result, then clears it, so a
     * later result with no new request has nothing to complete. A null result throws
     * NullPointerException at the getClass call.
     */
    public void onActivityResult(Object result) {
        PermissionRequester permissionRequester = (PermissionRequester) this.target;
        Boolean granted = (Boolean) result;
        granted.getClass();
        CompletableDeferred<Boolean> pendingResult = permissionRequester.getPendingResult();
        if (pendingResult != null) {
            pendingResult.complete(granted);
        }
        permissionRequester.setPendingResult(null);
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        try {
            MainActivity mainActivity = (MainActivity) this.target;
            Intrinsics.checkNotNullParameter(view, "v");
            // Bar insets use the type mask 647; the keyboard's insets are read separately on the
            // next line.
            Insets barInsets = windowInsets.getInsets(647);
            Intrinsics.checkNotNullExpressionValue(barInsets, "getInsets(...)");
            Insets imeInsets = windowInsets.getInsets(WindowInsetsCompat.Type.ime());
            Intrinsics.checkNotNullExpressionValue(imeInsets, "getInsets(...)");

            int imeBottom = imeInsets.bottom;
            // Only the bottom padding is set, to the keyboard height, so content stays above the
            // keyboard. Top, left and right padding are reset to zero each time.
            view.setPadding(0, 0, 0, imeBottom);

            float density = mainActivity.getResources().getDisplayMetrics().density;
            // Pixels are divided by display density and rounded; for example, a top inset of 63 px
            // at density 2.625 gives 24. While the keyboard is up, the bottom is reported as 0
            // because the padding already covers it.
            JSONObject insetsJson = new JSONObject().put("atas", Math.round(barInsets.top / density)).put("bawah", imeBottom <= 0 ? Math.round(barInsets.bottom / density) : 0).put("kiri", Math.round(barInsets.left / density)).put("kanan", Math.round(barInsets.right / density));
            // Compared as JSON text, so identical insets send no further event; the stored value
            // is replaced only on a change.
            if (!Intrinsics.areEqual(insetsJson.toString(), mainActivity.insets.toString())) {
                mainActivity.insets = insetsJson;
                JsBridge jsBridge = mainActivity.jsBridge;
                // Throws if the bridge is not yet initialized.
                if (jsBridge == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("jembatan");
                    throw null;
                }
                jsBridge.dispatchEvent("inset", insetsJson);
            }

            // Returning CONSUMED stops these insets from reaching child views.
            WindowInsetsCompat consumed = WindowInsetsCompat.CONSUMED;
            Intrinsics.checkNotNullExpressionValue(consumed, "CONSUMED");
            return consumed;
        } catch (Throwable thrown) {
            // Rethrows any exception unchanged, including a checked JSONException.
            throw sneakyThrow(thrown);
        }
    }

    // Meneruskan pengecualian bertanda (mis. JSONException) tanpa membungkusnya.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
