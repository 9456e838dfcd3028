package app.bridge;

import org.json.JSONException;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** Continuation untuk WebBridge.refreshAccess. */
public final class RefreshAccessContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final WebBridge owner;

    public RefreshAccessContinuation(WebBridge owner, Continuation completion) {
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
