/*
 * Pairs a rounded value with the error rounding left behind, so the exact value stays recoverable
 * as their sum. Arithmetic acts on both parts alike, so sums and scaled results carry their
 * accumulated error. round and ofRounding build results from any rounding function, such as
 * MoneyRounding.
 */
package net.selsania.korona.pos.utils.money;

import java.util.Objects;
import java.util.function.BinaryOperator;
import java.util.function.Function;
import java.util.function.UnaryOperator;

import org.jspecify.annotations.NonNull;

/** A rounded value together with its rounding error. */
public record RoundingResult(Decimal value, Decimal error) implements Arithmetic<@NonNull RoundingResult> {

    public static final RoundingResult ZERO = new RoundingResult(Decimal.ZERO, Decimal.ZERO);

    public RoundingResult {
        Objects.requireNonNull(value);
        Objects.requireNonNull(error);
    }

    @Override
    public RoundingResult apply(final UnaryOperator<@NonNull Decimal> operation) {
        return new RoundingResult(
            operation.apply(this.value),
            operation.apply(this.error)
        );
    }

    public Decimal exactValue() {
        return this.value.add(this.error);
    }

    public boolean isZero() {
        return this.value.signum() == 0 && this.error.signum() == 0;
    }

    @Override
    public RoundingResult merge(RoundingResult other, BinaryOperator<@NonNull Decimal> operation) {
        return new RoundingResult(operation.apply(this.value, other.value), operation.apply(this.error, other.error));
    }

    public static RoundingResult ofDifferenceBetween(Decimal roundedValue, Decimal exactValue) {
        // The error is exact minus rounded: rounding 1.234 to 1.23 stores an error of 0.004, and
        // exactValue gives back 1.234.
        return new RoundingResult(roundedValue, exactValue.subtract(roundedValue));
    }

    /** Creates a function that rounds an exact value and keeps the rounding error. */
    public static Function<@NonNull Decimal, @NonNull RoundingResult> ofRounding(UnaryOperator<@NonNull Decimal> rounding) {
        return (exactValue) -> round(exactValue, rounding);
    }

    public static RoundingResult round(Decimal exactValue, UnaryOperator<@NonNull Decimal> rounding) {
        return ofDifferenceBetween(rounding.apply(exactValue), exactValue);
    }
}
