package ed25519;

import java.math.BigInteger;

/**
 * Curve constants of edwards25519, -x^2 + y^2 = 1 + d x^2 y^2 modulo p = 2^255 - 19, worked out
 * once from their definitions.
 */
public final class EdwardsConstants {
    private static final BigInteger P = EdwardsMath.P;
    /** d = -121665 / 121666. */
    private static final BigInteger D = BigInteger.valueOf(-121665)
            .multiply(BigInteger.valueOf(121666).modInverse(P)).mod(P);
    /** sqrt(-1) = 2^((p-1)/4). */
    private static final BigInteger I = BigInteger.valueOf(2)
            .modPow(P.subtract(BigInteger.ONE).shiftRight(2), P);

    public static final long[] CURVE_D = EdwardsMath.fromBigInteger(D);
    public static final long[] SQRT_M1 = EdwardsMath.fromBigInteger(I);
    /** 2d, used by CachedPoint. */
    static final long[] D2 = EdwardsMath.fromBigInteger(D.shiftLeft(1).mod(P));
    /** (2i+1) * B for i = 0..7, with B the base point. */
    public static final CachedPoint[] BASE_POINTS = basePoints();

    private EdwardsConstants() {
    }

    private static CachedPoint[] basePoints() {
        // B has y = 4/5 and the even x.
        BigInteger y = BigInteger.valueOf(4).multiply(BigInteger.valueOf(5).modInverse(P)).mod(P);
        BigInteger yy = y.multiply(y).mod(P);
        BigInteger xx = yy.subtract(BigInteger.ONE)
                .multiply(D.multiply(yy).add(BigInteger.ONE).modInverse(P)).mod(P);
        // A square root of xx is xx^((p+3)/8), times sqrt(-1) when that squares to -xx.
        BigInteger x = xx.modPow(P.add(BigInteger.valueOf(3)).shiftRight(3), P);
        if (!x.multiply(x).mod(P).equals(xx)) {
            x = x.multiply(I).mod(P);
        }
        if (x.testBit(0)) {
            x = P.subtract(x);
        }
        BigInteger[] b = {x, y};
        BigInteger[] twice = affineAdd(b, b);
        CachedPoint[] out = new CachedPoint[8];
        BigInteger[] cur = b;
        for (int i = 0; i < 8; i++) {
            out[i] = new CachedPoint(cur[1].add(cur[0]).mod(P), cur[1].subtract(cur[0]).mod(P),
                    D.shiftLeft(1).multiply(cur[0]).multiply(cur[1]).mod(P));
            cur = affineAdd(cur, twice);
        }
        return out;
    }

    /** x3 = (x1 y2 + y1 x2) / (1 + d x1 x2 y1 y2), y3 = (y1 y2 + x1 x2) / (1 - d x1 x2 y1 y2). */
    private static BigInteger[] affineAdd(BigInteger[] a, BigInteger[] b) {
        BigInteger t = D.multiply(a[0]).multiply(b[0]).multiply(a[1]).multiply(b[1]).mod(P);
        BigInteger x = a[0].multiply(b[1]).add(a[1].multiply(b[0]))
                .multiply(BigInteger.ONE.add(t).modInverse(P)).mod(P);
        BigInteger y = a[1].multiply(b[1]).add(a[0].multiply(b[0]))
                .multiply(BigInteger.ONE.subtract(t).mod(P).modInverse(P)).mod(P);
        return new BigInteger[] {x, y};
    }
}
