/*
 * Clamps decrement at zero: 5 becomes 4, while 0 and negatives become 0.
 */
package app.bridge;

import java.util.function.IntUnaryOperator;

public final class DecrementOperator implements IntUnaryOperator {

    @Override
    public final int applyAsInt(int value) {
        return value > 0 ? value - 1 : 0;
    }
}
