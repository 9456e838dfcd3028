/*
 * Shared no-argument function that reads System.currentTimeMillis on each call and returns it as a
 * boxed Long. It carries function-reference metadata for that method.
 */
package app.bridge;

public final class WallClockSupplier extends kotlin.jvm.internal.FunctionReferenceImpl implements kotlin.jvm.functions.Function0 {
    public static final WallClockSupplier INSTANCE = new WallClockSupplier(0, System.class, "currentTimeMillis", "currentTimeMillis()J", 0);

    @Override
    public final Object invoke() {
        return Long.valueOf(System.currentTimeMillis());
    }

    public WallClockSupplier(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
