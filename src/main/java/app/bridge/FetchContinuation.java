package app.bridge;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** Continuation untuk SyncRepository.sendWithRetry. */
public final class FetchContinuation extends ContinuationImpl {
    public long startOffset;
    public int stepA;
    public int stepB;
    public int stepC;
    public int stepD;
    public LiveInfo type;
    public Object result;
    public int label;
    public final SyncRepository owner;

    public FetchContinuation(SyncRepository owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // The sign bit flags a resumption, so sendWithRetry continues from label using the fields
        // saved here.
        return owner.sendWithRetry(null, this);
    }
}
