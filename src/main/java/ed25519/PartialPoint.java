/*
 * Stores an Edwards point as X, Y, Z arrays in a ThemeStore plus a T array, and turns a completed
 * point into extended form with four EdwardsMath.mult products.
 */
package ed25519;

import theme.store.ThemeStore;

/**
 * A point as X, Y, Z (held in xyz) and T. Used two ways: extended, where x = X/Z, y = Y/Z and
 * X*Y = Z*T; and completed, the raw result of an addition or doubling, where x = X/Z and y = Y/T.
 */
public final class PartialPoint {
    public final ThemeStore xyz;
    public final long[] t;

    /** Wraps the arrays without copying. */
    public PartialPoint(ThemeStore xyz, long[] t) {
        this.xyz = xyz;
        this.t = t;
    }

    /** The extended form of a completed point, in new arrays. */
    public PartialPoint(PartialPoint completed) {
        this(new ThemeStore(5), new long[10]);
        fromPartial(this, completed);
    }

    /** Kind 0 is the neutral point (0, 1) in completed form; any other kind is all zeros. */
    public PartialPoint(int kind) {
        this(new ThemeStore(5), new long[10]);
        if (kind == 0) {
            ((long[]) xyz.second)[0] = 1;
            ((long[]) xyz.third)[0] = 1;
            // With X = 0 and Y = Z = T = 1, the completed reading gives x = X/Z = 0 and y = Y/T =
            // 1.
            t[0] = 1;
        }
    }

    /** out = extended form of the completed point in: X*T, Y*Z, Z*T and X*Y. */
    public static void fromPartial(PartialPoint out, PartialPoint in) {
        long[] x = (long[]) in.xyz.first;
        long[] y = (long[]) in.xyz.second;
        long[] z = (long[]) in.xyz.third;
        long[] t = in.t;
        // X*Y goes to a scratch array and is copied into T last, because x, y and t are
        // overwritten by the products below when out and in share arrays.
        long[] outT = new long[10];
        EdwardsMath.mult(outT, x, y);
        EdwardsMath.mult((long[]) out.xyz.first, x, t);
        EdwardsMath.mult((long[]) out.xyz.second, y, z);
        EdwardsMath.mult((long[]) out.xyz.third, z, t);
        System.arraycopy(outT, 0, out.t, 0, 10);
    }
}
