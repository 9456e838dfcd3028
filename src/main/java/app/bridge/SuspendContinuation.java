/*
 * Holds the saved locals of TokenManager.refreshSession, including the refresh mutex, ETag, retry
 * counters and timing values, while it is suspended.
 */
package app.bridge;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** Continuation untuk TokenManager.refreshSession. */
public final class SuspendContinuation extends ContinuationImpl {
    public boolean expired;
    public long attempts;
    public long delay;
    public long timestamp;
    public kotlinx.coroutines.sync.Mutex refreshMutex;
    public String eTag;
    public int attemptIndex;
    public int statusCode;
    public int retryCount;
    public Object result;
    public int label;
    public final TokenManager owner;

    public SuspendContinuation(TokenManager owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit on label marks a resumption; refreshSession is re-entered with false and
        // this object, whose fields keep the saved state.
        this.label |= Integer.MIN_VALUE;
        return owner.refreshSession(false, this);
    }
}
