package app.bridge;

import org.json.JSONObject;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** Continuation untuk WebBridge.permissionStatus. */
public final class PermissionStatusContinuation extends ContinuationImpl {
    public JSONObject body;
    public String etag;
    public Object result;
    public int label;
    public final WebBridge owner;

    public PermissionStatusContinuation(WebBridge owner, Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // The sign bit flags a resumption, so permissionStatus continues from label using body
        // and etag.
        return this.owner.permissionStatus(null, this);
    }
}
