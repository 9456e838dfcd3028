/*
 * Zero-argument function object returning the current wall-clock time in milliseconds, boxed as a
 * Long. It is shared through INSTANCE, and its reference metadata names System.currentTimeMillis.
 */
package app.bridge;

public final class WallClockReference extends kotlin.jvm.internal.FunctionReferenceImpl implements kotlin.jvm.functions.Function0 {
    public static final WallClockReference INSTANCE = new WallClockReference(0, System.class, "currentTimeMillis", "currentTimeMillis()J", 0);

    @Override
    public final Object invoke() {
        return Long.valueOf(System.currentTimeMillis());
    }

    public WallClockReference(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
