package app.bridge;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import org.json.JSONException;

/**
 * Resume frame for WebBridge.logout. It re-enters logout with the same bridge and this frame.
 */
public final class LogoutContinuation extends ContinuationImpl {
    public Object result;

    public int label;

    public final WebBridge webBridge;

    public LogoutContinuation(WebBridge webBridge, Continuation continuation) {
        super(continuation);
        this.webBridge = webBridge;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.webBridge.logout(this);
    }
}
