package app.bridge;

import org.json.JSONException;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** Continuation untuk WebBridge.refreshAccess. */
public final class ProvideContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final WebBridge owner;

    public ProvideContinuation(WebBridge owner, Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // The sign bit flags a resumption, so refreshAccess continues from label using this
        // object's result.
        return this.owner.refreshAccess(null, this);
    }
}
