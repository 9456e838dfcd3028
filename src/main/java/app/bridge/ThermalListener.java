/*
 * Reports thermal-status changes from PowerManager to the page and the log. Each callback builds a
 * JSON object with the status code and, on API 30 and later, the thermal headroom. It then sends
 * the object through the activity's jsBridge as a "termal" event and logs it under the same name.
 * The bridge must already be set on the activity, or the callback throws.
 */
package app.bridge;

import android.os.Build;
import android.os.PowerManager;

import com.pelronex.app.MainActivity;

import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

public final class ThermalListener implements PowerManager.OnThermalStatusChangedListener {
    public final MainActivity activity;

    public ThermalListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onThermalStatusChanged(int status) {
        try {
            MainActivity activity = this.activity;
            JSONObject statusJson = new JSONObject().put("status", status);
            Double headroom = null;
            // Headroom is only requested on Android R (API 30) and later. On older versions it
            // stays null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                PowerManager powerManager = activity.getSystemService(PowerManager.class);
                // A missing PowerManager is turned into NaN, which the check below reports as
                // null.
                float thermalHeadroom = powerManager != null ? PlatformApi.thermalHeadroom(powerManager) : Float.NaN;
                // Rounded to three decimals; non-finite readings are reported as null.
                headroom = (Float.isNaN(thermalHeadroom) || Float.isInfinite(thermalHeadroom)) ? null : Double.valueOf(Math.round(((double) thermalHeadroom) * 1000.0d) / 1000.0d);
            }
            // The "headroom" key is always written, as JSONObject.NULL when there is no value. For
            // example, a reading of 0.12345 becomes 0.123.
            JSONObject thermalJson = statusJson.put("headroom", headroom != null ? headroom : JSONObject.NULL);
            JsBridge jembatan = activity.jsBridge;
            // An uninitialized jsBridge throws here, before anything is dispatched or logged.
            if (jembatan == null) {
                Intrinsics.throwUninitializedPropertyAccessException("jembatan");
                throw null;
            }
            Intrinsics.checkNotNull(thermalJson);
            jembatan.dispatchEvent("termal", thermalJson);
            MainActivity.logEvent("termal", thermalJson);
        } catch (Throwable thrown) {
            // Rethrows any failure unchanged, including checked JSONException from put, which the
            // listener method cannot declare.
            throw sneakyThrow(thrown);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
