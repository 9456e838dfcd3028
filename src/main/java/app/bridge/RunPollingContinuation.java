/*
 * Keeps the local state of HeartbeatSender.runPolling across suspensions (wake channel, result
 * callback, live info, token and end offset) and re-enters it when resumed.
 */
package app.bridge;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function1;

/** Continuation untuk HeartbeatSender.runPolling. */
public final class RunPollingContinuation extends ContinuationImpl {
    public kotlinx.coroutines.channels.ReceiveChannel wake;
    public Function1 onResult;
    public LiveInfo info;
    public long token;
    public long endOffset;
    public Object result;
    public int label;
    public final HeartbeatSender owner;

    public RunPollingContinuation(HeartbeatSender owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit on label marks a resumption; runPolling gets null for its first two
        // arguments and this object, whose fields hold the saved state.
        this.label |= Integer.MIN_VALUE;
        return owner.runPolling(null, null, this);
    }
}
