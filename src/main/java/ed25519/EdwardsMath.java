package ed25519;

import java.math.BigInteger;

/**
 * Arithmetic for Ed25519 verification. A field element modulo p = 2^255 - 19 is a long[10] whose
 * limb i weighs 2^ceil(25.5 * i): even limbs hold 26 bits and odd limbs 25 bits when carried.
 * add and sub work limb by limb without carrying; mult, square and toBytes carry their inputs
 * first, so limbs may be negative or somewhat oversized between calls.
 */
public final class EdwardsMath {
    /** Bit position of each limb. */
    private static final int[] SHIFT = {0, 26, 51, 77, 102, 128, 153, 179, 204, 230};
    /** Bit width of each carried limb. */
    private static final int[] WIDTH = {26, 25, 26, 25, 26, 25, 26, 25, 26, 25};

    static final BigInteger P = BigInteger.ONE.shiftLeft(255).subtract(BigInteger.valueOf(19));

    /** Order l of the base point, 32 bytes little-endian. */
    public static final byte[] GROUP_ORDER = littleEndian(
            BigInteger.ONE.shiftLeft(252).add(new BigInteger("27742317777372353535851937790883648493")));

    private EdwardsMath() {
    }

    /** Three bytes from off, unsigned little-endian. */
    public static long load3(int off, byte[] b) {
        return (b[off] & 0xffL) | ((b[off + 1] & 0xffL) << 8) | ((b[off + 2] & 0xffL) << 16);
    }

    /** Four bytes from off, unsigned little-endian. */
    public static long load4(int off, byte[] b) {
        return load3(off, b) | ((b[off + 3] & 0xffL) << 24);
    }

    /** 32 little-endian bytes to limbs; bit 255 is ignored. */
    public static long[] fromBytes(byte[] in) {
        long[] out = new long[10];
        for (int i = 0; i < 10; i++) {
            int at = SHIFT[i] >> 3;
            long bits = 0;
            for (int k = 0; k < 5 && at + k < 32; k++) {
                bits |= (in[at + k] & 0xffL) << (8 * k);
            }
            out[i] = (bits >> (SHIFT[i] & 7)) & ((1L << WIDTH[i]) - 1);
        }
        return out;
    }

    /** The fully reduced value in [0, p), 32 bytes little-endian. */
    public static byte[] toBytes(long[] in) {
        long[] a = carried(in);
        // Carrying leaves a value in [0, 2^255); one subtraction of p may remain. a + 19 reaches
        // 2^255 exactly when a >= p, and then a + 19 - 2^255 = a - p.
        long[] b = a.clone();
        b[0] += 19;
        if (carryOut(b) != 0) {
            a = b;
        }
        byte[] out = new byte[32];
        long acc = 0;
        int bits = 0;
        int pos = 0;
        for (int i = 0; i < 10; i++) {
            acc |= a[i] << bits;
            bits += WIDTH[i];
            while (bits >= 8 && pos < 32) {
                out[pos++] = (byte) acc;
                acc >>>= 8;
                bits -= 8;
            }
        }
        if (pos < 32) {
            out[pos] = (byte) acc;
        }
        return out;
    }

    /** True when the value is not 0 modulo p. */
    public static boolean isNonZero(long[] in) {
        byte[] b = toBytes(in);
        int any = 0;
        for (byte x : b) {
            any |= x;
        }
        return any != 0;
    }

    public static void add(long[] out, long[] a, long[] b) {
        for (int i = 0; i < 10; i++) {
            out[i] = a[i] + b[i];
        }
    }

    public static void sub(long[] out, long[] a, long[] b) {
        for (int i = 0; i < 10; i++) {
            out[i] = a[i] - b[i];
        }
    }

    public static void square(long[] out, long[] a) {
        mult(out, a, a);
    }

    /** out = a * b mod p; out may be a or b. */
    public static void mult(long[] out, long[] a, long[] b) {
        long[] x = carried(a);
        long[] y = x;
        if (b != a) {
            y = carried(b);
        }
        // Limb i times limb j lands at 2^(SHIFT[i] + SHIFT[j]), which is 2^SHIFT[i + j] doubled
        // when both i and j are odd. Positions from 10 up weigh 2^255 * 2^SHIFT[k - 10], and
        // 2^255 = 19 modulo p.
        long[] wide = new long[19];
        for (int i = 0; i < 10; i++) {
            for (int j = 0; j < 10; j++) {
                long term = x[i] * y[j];
                wide[i + j] += ((i & j & 1) != 0) ? term << 1 : term;
            }
        }
        for (int k = 18; k >= 10; k--) {
            wide[k - 10] += 19 * wide[k];
        }
        System.arraycopy(wide, 0, out, 0, 10);
        carry(out);
    }

    /**
     * Signed digits of a 32-byte little-endian scalar below 2^253, one per bit position: zero or
     * odd within [-15, 15], with sum digit[i] * 2^i equal to the scalar (width-5 NAF).
     */
    public static byte[] slide(byte[] scalar) {
        byte[] be = new byte[32];
        for (int i = 0; i < 32; i++) {
            be[i] = scalar[31 - i];
        }
        BigInteger k = new BigInteger(1, be);
        byte[] digits = new byte[256];
        for (int i = 0; i < 256 && k.signum() > 0; i++) {
            if (k.testBit(0)) {
                int d = k.intValue() & 31;
                if (d >= 16) {
                    d -= 32;
                }
                digits[i] = (byte) d;
                k = k.subtract(BigInteger.valueOf(d));
            }
            k = k.shiftRight(1);
        }
        return digits;
    }

    /** r = p + q, with p extended and r completed. */
    public static void addPoint(PartialPoint r, PartialPoint p, CachedPoint q) {
        addOrSub(r, p, q, false);
    }

    /** r = p - q, with p extended and r completed. */
    public static void subPoint(PartialPoint r, PartialPoint p, CachedPoint q) {
        addOrSub(r, p, q, true);
    }

    /**
     * Twisted Edwards addition (a = -1) in extended coordinates: with A = (Y1-X1)(Y2-X2),
     * B = (Y1+X1)(Y2+X2), C = 2d T1 T2 and D = 2 Z1 Z2, the sum is x = (B-A)/(D+C),
     * y = (B+A)/(D-C). Subtracting q swaps its Y+X and Y-X and negates C.
     */
    private static void addOrSub(PartialPoint r, PartialPoint p, CachedPoint q, boolean minus) {
        long[] px = (long[]) p.xyz.first;
        long[] py = (long[]) p.xyz.second;
        long[] pz = (long[]) p.xyz.third;
        long[] rx = (long[]) r.xyz.first;
        long[] ry = (long[]) r.xyz.second;
        long[] rz = (long[]) r.xyz.third;
        long[] rt = r.t;
        long[] sum = new long[10];
        long[] diff = new long[10];
        long[] c = new long[10];
        long[] d = new long[10];
        add(sum, py, px);
        sub(diff, py, px);
        mult(sum, sum, minus ? q.yMinusX : q.yPlusX);
        mult(diff, diff, minus ? q.yPlusX : q.yMinusX);
        mult(c, p.t, q.t2d);
        mult(d, pz, q.z);
        add(d, d, d);
        sub(rx, sum, diff);
        add(ry, sum, diff);
        if (minus) {
            sub(rz, d, c);
            add(rt, d, c);
        } else {
            add(rz, d, c);
            sub(rt, d, c);
        }
    }

    /** Limbs of a non-negative value below 2^255. */
    static long[] fromBigInteger(BigInteger v) {
        long[] out = new long[10];
        for (int i = 0; i < 10; i++) {
            out[i] = v.shiftRight(SHIFT[i]).longValue() & ((1L << WIDTH[i]) - 1);
        }
        return out;
    }

    static byte[] littleEndian(BigInteger v) {
        byte[] out = new byte[32];
        for (int i = 0; i < 32; i++) {
            out[i] = (byte) v.shiftRight(8 * i).intValue();
        }
        return out;
    }

    /** A carried copy: every limb within its width, value in [0, 2^255) and equal modulo p. */
    private static long[] carried(long[] in) {
        long[] a = new long[10];
        System.arraycopy(in, 0, a, 0, 10);
        carry(a);
        return a;
    }

    private static void carry(long[] a) {
        long top;
        // Each pass folds the carry out of limb 9 (weight 2^255) back as 19; the folded amount
        // shrinks every pass and reaches 0 within a few.
        while ((top = carryOut(a)) != 0) {
            a[0] += 19 * top;
        }
    }

    /** Carries limb by limb (floor division) and returns the carry out of limb 9. */
    private static long carryOut(long[] a) {
        long c = 0;
        for (int i = 0; i < 10; i++) {
            a[i] += c;
            c = a[i] >> WIDTH[i];
            a[i] -= c << WIDTH[i];
        }
        return c;
    }
}
