package app.bridge;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function1;

/** Continuation untuk SyncRepository.runPolling. */
public final class ReadContinuation extends ContinuationImpl {
    public kotlinx.coroutines.channels.ReceiveChannel item;
    public Function1 playlists;
    public LiveInfo session;
    public long token;
    public long endOffset;
    public Object result;
    public int label;
    public final SyncRepository owner;

    public ReadContinuation(SyncRepository owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // The sign bit flags a resumption, so runPolling continues from label using the fields
        // saved here.
        return owner.runPolling(null, null, this);
    }
}
