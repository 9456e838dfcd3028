package app.bridge;

import org.json.JSONException;
import k0.Continuation;
import m0.ContinuationImpl;

/** Continuation untuk WebBridge.fetchAccessToken. */
public final class ProvideContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final WebBridge owner;

    public ProvideContinuation(WebBridge owner, Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) throws ValidationException, JSONException {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // The sign bit flags a resumption, so fetchAccessToken continues from label using this
        // object's result.
        return WebBridge.fetchAccessToken(this.owner, null, this);
    }
}
