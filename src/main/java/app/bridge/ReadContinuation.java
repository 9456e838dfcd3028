package app.bridge;

import core.HeartbeatRunner;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function1;

/** Continuation untuk HeartbeatRunner.run. */
public final class ReadContinuation extends ContinuationImpl {
    public kotlinx.coroutines.channels.ReceiveChannel item;
    public Function1 playlists;
    public LiveInfo session;
    public long token;
    public long endOffset;
    public Object result;
    public int label;
    public final HeartbeatRunner owner;

    public ReadContinuation(HeartbeatRunner owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // The sign bit flags a resumption, so run continues from label using the fields
        // saved here.
        return owner.run(null, null, this);
    }
}
