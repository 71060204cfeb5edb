/*
 * Rounds decimals to a scale and an optional cash denomination, and works as a UnaryOperator
 * wherever Arithmetic or RoundingResult takes one. The denomination is stored as minimalMinors
 * units at the given scale. The Decimal constructors split a denomination into those two parts,
 * and the other constructors default to HALF_UP and one unit.
 */
package net.selsania.korona.pos.utils.money;

import java.math.RoundingMode;
import java.util.Locale;
import java.util.Objects;
import java.util.function.UnaryOperator;

import org.jspecify.annotations.NonNull;

/**
 * Rounding for money amounts.
 *
 * With a minimal denomination of one minor unit this is the usual
 * {@code setScale(scale, roundingMode)}; otherwise amounts are rounded
 * to multiples of the minimal denomination.
 */
public record MoneyRounding(RoundingMode cashRoundingMode, int scale, int minimalMinors) implements UnaryOperator<@NonNull Decimal> {
    public MoneyRounding {
        Objects.requireNonNull(cashRoundingMode);
    }

    public MoneyRounding(RoundingMode cashRoundingMode, int scale) {
        this(cashRoundingMode, scale, 1);
    }

    public MoneyRounding(int scale) {
        this(RoundingMode.HALF_UP, scale);
    }

    public MoneyRounding(int scale, int minimalMinors) {
        this(RoundingMode.HALF_UP, scale, minimalMinors);
    }

    public MoneyRounding(RoundingMode cashRoundingMode, Decimal minimalDenomination) {
        this(
            cashRoundingMode,
            minimalDenomination.scale(),
            minimalDenomination.unscaledValue().intValueExact()
        );
    }

    public MoneyRounding(Decimal minimalDenomination) {
        this(RoundingMode.HALF_UP, minimalDenomination);
    }

    @Override
    public Decimal apply(Decimal value) {
        if (minimalMinors == 1) {
            return value.setScale(scale, cashRoundingMode);
        } else {
            Decimal minimalDenomination = minimalDenomination();
            // With scale 2 and 5 minors, 1.23 / 0.05 = 24.6, which rounds half-up to 25, and 25 ×
            // 0.05 gives 1.25. Zero minors make the divisor zero, which throws
            // ArithmeticException.
            return value.divide(minimalDenomination, 0, cashRoundingMode).multiply(minimalDenomination);
        }
    }

    public Decimal asMoney(Decimal value) {
        return apply(value);
    }

    public Decimal asMoney(double value) {
        return asMoney(Decimal.valueOf(value));
    }

    public Decimal asMoney(long value) {
        return asMoney(Decimal.valueOf(value));
    }

    public Decimal minimalDenomination() {
        return Decimal.valueOf(minimalMinors, scale);
    }

    @Override
    public String toString() {
        String minimalDenomination = minimalDenomination().toString();
        // Prints in the form half_up(x / 0.05) * 0.05. The denomination goes through
        // Decimal.toString, so trailing zeros are dropped.
        return cashRoundingMode.name().toLowerCase(Locale.ROOT)
            + "(x / " + minimalDenomination + ") * " + minimalDenomination;
    }
}
