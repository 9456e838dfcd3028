package app.bridge;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RequestContinuation extends ContinuationImpl {
    public String permission;
    public kotlinx.coroutines.sync.Mutex lock;
    public int flag;
    public Object result;
    public int label;
    public final PermissionRequester owner;

    public RequestContinuation(PermissionRequester permissionRequester, ContinuationImpl continuation) {
        super(continuation);
        this.owner = permissionRequester;
    }

    /**
     * Stores the resumed value and sets the top bit of label. It then re-enters request
     * with this object and a null first argument.
     */
    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.request(null, this);
    }
}
