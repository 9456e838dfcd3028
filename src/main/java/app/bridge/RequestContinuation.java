package app.bridge;

public final class RequestContinuation extends m0.c_2 {
    public String permission;
    public k1.a_2 lock;
    public int flag;
    public Object result;
    public int label;
    public final PermissionRequester owner;

    public RequestContinuation(PermissionRequester permissionRequester, m0.c_2 continuation) {
        super(continuation);
        this.owner = permissionRequester;
    }

    /**
     * Stores the resumed value and sets the top bit of label. It then re-enters requestPermission
     * with this object and a null first argument.
     */
    @Override
    public final Object i(Object obj) throws Throwable {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.requestPermission(null, this);
    }
}
