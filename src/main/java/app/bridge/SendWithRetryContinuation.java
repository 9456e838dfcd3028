/*
 * Keeps the locals of HeartbeatSender.sendWithRetry across suspensions: a start offset, four step
 * counters and the live info.
 */
package app.bridge;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** Continuation untuk HeartbeatSender.sendWithRetry. */
public final class SendWithRetryContinuation extends ContinuationImpl {
    public long startOffset;
    public int stepA;
    public int stepB;
    public int stepC;
    public int stepD;
    public LiveInfo info;
    public Object result;
    public int label;
    public final HeartbeatSender owner;

    public SendWithRetryContinuation(HeartbeatSender owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit on label marks a resumption; sendWithRetry is re-entered with null and this
        // object as its continuation.
        this.label |= Integer.MIN_VALUE;
        return owner.sendWithRetry(null, this);
    }
}
