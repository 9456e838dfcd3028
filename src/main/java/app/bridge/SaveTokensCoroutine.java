/*
 * Coroutine body that stores a key, a value and an optional expiry through
 * owner.getTokens().saveTokens. create copies the captured arguments into a new instance for each
 * start, invoke builds that instance and runs it once, and invokeSuspend does the work without
 * suspending.
 */
package app.bridge;

import com.pelronex.app.MainActivity;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import org.json.JSONObject;

public final class SaveTokensCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String key;
    public final String value;
    public final Long expiry;
    public final WebBridge owner;

    public SaveTokensCoroutine(WebBridge owner, String key, String value, Long expiry, Continuation continuation) {
        super(2, continuation);
        this.owner = owner;
        this.key = key;
        this.value = value;
        this.expiry = expiry;
    }
    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // The incoming value is ignored; only the continuation is rebound, and the captured
        // arguments carry over.
        return new SaveTokensCoroutine(owner, key, this.value, expiry, continuation);
    }
    @Override
    public final Object invoke(Object scope, Object continuation) {
        SaveTokensCoroutine coroutine = (SaveTokensCoroutine) create((CoroutineScope) scope, (Continuation) continuation);
        // The body finishes synchronously, so Unit is returned directly and any thrown error
        // reaches the caller.
        coroutine.invokeSuspend(Unit.INSTANCE);
        return Unit.INSTANCE;
    }
    @Override
    public final Object invokeSuspend(Object value) {
        try {
            // Rethrows when the coroutine was resumed with a failure, before storage is touched.
            ResultKt.throwOnFailure(value);
            try {
                owner.getTokens().saveTokens(key, this.value, expiry);
            } catch (ValidationException e) {
                throw e;  // sudah berupa galat tervalidasi: teruskan apa adanya
            } catch (Exception e) {
                MainActivity.logEvent("galat", new JSONObject()
                        .put("sebab", "simpan_masuk").put("jenis", e.getClass().getSimpleName()));
                throw new ValidationException("gagal");
            }
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // melempar pengecualian terperiksa tanpa mendeklarasikannya
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
