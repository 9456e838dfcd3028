/*
 * Continuation object for AppUpdater.runUpdate. When resumed, invokeSuspend stores the result,
 * sets the sign bit of label, and calls runUpdate again with null arguments and this object as the
 * continuation. The numbered fields are public slots of the listed types that runUpdate can reach
 * through this object.
 */
package app.bridge;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public final class ResumeState extends ContinuationImpl {
    public VersionInfo L$0;
    public String L$1;
    public HttpResponse L$2;
    public DisplayUpdate L$3;
    public File L$4;
    public JSONObject L$5;
    public List L$6;
    public File L$7;
    public Iterator L$8;
    public VersionRecord L$9;
    public File L$10;
    public int I$0;
    public int I$1;
    public Object result;
    public int label;
    public final AppUpdater this$0;

    public ResumeState(AppUpdater appUpdater, Continuation continuation) {
        super(continuation);
        this.this$0 = appUpdater;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // ORs in Integer.MIN_VALUE, so the lower bits of label stay intact while the sign bit is
        // set.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.runUpdate(null, null, this);
    }
}
