package app.bridge;

/**
 * Returns System.currentTimeMillis boxed as a Long on every call. The constructor arguments name
 * that method.
 */
public final class WallClockSupplier extends u0.f_2 implements t0.a_2 {
    public static final WallClockSupplier INSTANCE = new WallClockSupplier(0, System.class, "currentTimeMillis", "currentTimeMillis()J", 0);

    @Override
    public final Object a() {
        return Long.valueOf(System.currentTimeMillis());
    }

    public WallClockSupplier(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
