package app.bridge;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import org.json.JSONObject;

/**
 * Resume frame for WebBridge.saveSession. On resume it re-enters saveSession with null in place of the first
 * argument and passes this frame.
 */
public final class SaveSessionContinuation extends ContinuationImpl {
    public int label;

    public String text;

    public JSONObject json;

    public Object result;

    public final WebBridge webBridge;

    public SaveSessionContinuation(WebBridge webBridge, Continuation continuation) {
        super(continuation);
        this.webBridge = webBridge;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the sign bit to flag a resume. The low bits still hold the step.
        this.label |= Integer.MIN_VALUE;
        return this.webBridge.saveSession(null, this);
    }
}
