package app.bridge;

import m0.ContinuationImpl;
import t0.l_2;

/** Continuation untuk SyncRepository.runPolling. */
public final class ReadContinuation extends ContinuationImpl {
    public e1.e_2 item;
    public l_2 playlists;
    public SyncSession session;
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
