package app.bridge;

public final class CurrentTimeMillisFunction extends u0.f_2 implements t0.a_2 {
    /**
     * A shared function object wrapping System.currentTimeMillis. a() returns the time boxed as a
     * Long.
     */
    public static final CurrentTimeMillisFunction CURRENT_TIME =
            new CurrentTimeMillisFunction(0, System.class, "currentTimeMillis", "currentTimeMillis()J", 0);

    public CurrentTimeMillisFunction(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object a() {
        return Long.valueOf(System.currentTimeMillis());
    }
}
