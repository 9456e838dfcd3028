package ed25519;

import java.math.BigInteger;

/** A point kept ready for addition: Y+X, Y-X, Z and 2d*T of its extended coordinates. */
public final class CachedPoint {
    final long[] yPlusX = new long[10];
    final long[] yMinusX = new long[10];
    final long[] z = new long[10];
    final long[] t2d = new long[10];

    public CachedPoint(PartialPoint p) {
        long[] x = (long[]) p.xyz.first;
        long[] y = (long[]) p.xyz.second;
        EdwardsMath.add(yPlusX, y, x);
        EdwardsMath.sub(yMinusX, y, x);
        System.arraycopy((long[]) p.xyz.third, 0, z, 0, 10);
        EdwardsMath.mult(t2d, p.t, EdwardsConstants.D2);
    }

    /** From affine coordinates: y + x, y - x and 2d*x*y modulo p, with Z = 1. */
    CachedPoint(BigInteger sum, BigInteger difference, BigInteger product2d) {
        System.arraycopy(EdwardsMath.fromBigInteger(sum), 0, yPlusX, 0, 10);
        System.arraycopy(EdwardsMath.fromBigInteger(difference), 0, yMinusX, 0, 10);
        z[0] = 1;
        System.arraycopy(EdwardsMath.fromBigInteger(product2d), 0, t2d, 0, 10);
    }
}
