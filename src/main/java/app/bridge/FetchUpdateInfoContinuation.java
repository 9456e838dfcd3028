/*
 * Keeps fetchUpdateInfo's locals across a suspension: buf, etag, done, total and attempt. It also
 * holds label as the resume point and result as the value the awaited call produced. Each
 * resumption re-enters fetchUpdateInfo with this same object, so these fields carry the state
 * between calls.
 */
package app.bridge;

import java.util.LinkedHashMap;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** Continuation untuk UpdateChecker.fetchUpdateInfo. */
public final class FetchUpdateInfoContinuation extends ContinuationImpl {
    public LinkedHashMap buf;
    public String etag;
    public long done;
    public long total;
    public int attempt;
    public Object result;
    public int label;
    public final UpdateChecker owner;

    public FetchUpdateInfoContinuation(UpdateChecker owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // The sign bit flags a resumption, so fetchUpdateInfo continues from label using the
        // fields saved here.
        return owner.fetchUpdateInfo(null, null, null, 0L, 0L, null, 0, this);
    }
}
