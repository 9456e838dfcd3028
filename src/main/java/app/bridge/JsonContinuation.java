package app.bridge;

import org.json.JSONObject;
import k0.Continuation;
import m0.ContinuationImpl;

/** Continuation untuk WebBridge.getPermissionStatus. */
public final class JsonContinuation extends ContinuationImpl {
    public JSONObject body;
    public String etag;
    public Object result;
    public int label;
    public final WebBridge owner;

    public JsonContinuation(WebBridge owner, Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // The sign bit flags a resumption, so getPermissionStatus continues from label using body
        // and etag.
        return WebBridge.getPermissionStatus(this.owner, null, this);
    }
}
