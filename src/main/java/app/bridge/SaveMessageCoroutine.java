package app.bridge;

import com.pelronex.app.MainActivity;

import a.a_2;

import org.json.JSONObject;

public final class SaveMessageCoroutine extends m0.g_2 implements t0.p {
    public final String key;
    public final String value;
    public final Long expiry;
    public final WebBridge owner;

    public SaveMessageCoroutine(WebBridge owner, String key, String value, Long expiry, k0.c_2 continuation) {
        super(continuation);
        this.owner = owner;
        this.key = key;
        this.value = value;
        this.expiry = expiry;
    }
    @Override
    public final k0.c_2 g(Object value, k0.c_2 continuation) {
        // Each run gets a fresh copy with the same key, value and expiry.
        return new SaveMessageCoroutine(owner, key, this.value, expiry, continuation);
    }
    @Override
    public final Object c(Object scope, Object continuation) {
        // Runs the new copy immediately with the unit value.
        SaveMessageCoroutine coroutine = (SaveMessageCoroutine) g((c1.u_2) scope, (k0.c_2) continuation);
        coroutine.i(i0.g_2.a);
        return i0.g_2.a;
    }
    @Override
    public final Object i(Object value) {
        try {
            a_2.r(value);
            try {
                ((TokenManager) owner.dispatcher.a()).saveTokens(key, this.value, expiry);
            } catch (ValidationException e) {
                // Rethrown here so the generic handler below does not report it a second time.
                throw e;  // sudah berupa galat tervalidasi: teruskan apa adanya
            } catch (Exception e) {
                // Reports only the exception class name, then replaces it with a generic
                // ValidationException that carries no cause.
                MainActivity.emitEvent("galat", new JSONObject()
                        .put("sebab", "simpan_masuk").put("jenis", e.getClass().getSimpleName()));
                throw new ValidationException("gagal");
            }
            return i0.g_2.a;
        } catch (Throwable thrown) {
            // Lets checked exceptions, such as JSONException from put, escape without a throws
            // clause.
            throw sneakyThrow(thrown);
        }
    }

    // melempar pengecualian terperiksa tanpa mendeklarasikannya
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
