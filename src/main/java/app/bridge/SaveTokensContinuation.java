package app.bridge;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import org.json.JSONException;

/**
 * Resume frame for WebBridge.saveTokens. It re-enters saveTokens with null in place of the
 * middle argument and passes this frame.
 */
public final class SaveTokensContinuation extends ContinuationImpl {
    public Object result;

    public int label;

    public final WebBridge webBridge;

    public SaveTokensContinuation(WebBridge webBridge, Continuation continuation) {
        super(continuation);
        this.webBridge = webBridge;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.webBridge.saveTokens(null, this);
    }
}
