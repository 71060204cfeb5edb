/*
 * Wraps an immutable BigDecimal and forwards nearly every operation to it, rewrapping any
 * BigDecimal result, so money code uses one value type that compares by numeric value. Unlike
 * BigDecimal, equality ignores scale: equals uses compareTo, and hashCode hashes the value with
 * trailing zeros stripped, so 2.0 and 2.00 are equal and hash alike. toString prints the same
 * stripped plain form. The static normalize gives a canonical scale, and the valueOf methods
 * mirror the BigDecimal factories.
 */
package net.selsania.korona.pos.utils.money;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.Objects;

import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;

public record Decimal(BigDecimal bigDecimalValue) implements Comparable<Decimal>, Serializable {

    public static final Decimal ONE = new Decimal(BigDecimal.ONE);

    public static final Decimal TEN = new Decimal(BigDecimal.TEN);

    public static final Decimal ZERO = new Decimal(BigDecimal.ZERO);

    /**
     * Every other constructor ends here, so no Decimal ever wraps null.
     */
    public Decimal {
        Objects.requireNonNull(bigDecimalValue);
    }

    public Decimal(final BigInteger value) {
        this(new BigDecimal(value));
    }

    public Decimal(final BigInteger unscaledValue, final int scale) {
        this(new BigDecimal(unscaledValue, scale));
    }

    public Decimal(final long value) {
        this(BigDecimal.valueOf(value));
    }

    /**
     * Builds unscaledValue × 10^-scale and keeps that scale, e.g. (150, 2) gives 1.50.
     */
    public Decimal(final long unscaledValue, final int scale) {
        this(BigDecimal.valueOf(unscaledValue, scale));
    }

    public Decimal(final String value) {
        this(new BigDecimal(value));
    }

    public Decimal abs() {
        return new Decimal(bigDecimalValue.abs());
    }

    public Decimal abs(final MathContext mc) {
        return new Decimal(bigDecimalValue.abs(mc));
    }

    public Decimal add(final Decimal augend) {
        return new Decimal(bigDecimalValue.add(augend.bigDecimalValue));
    }

    public Decimal add(final Decimal augend, final MathContext mc) {
        return new Decimal(bigDecimalValue.add(augend.bigDecimalValue, mc));
    }

    public byte byteValue() {
        return bigDecimalValue.byteValue();
    }

    /**
     * The Exact variants throw ArithmeticException when there is a nonzero fraction or the value
     * does not fit. The plain variants drop the fraction and keep only the low-order bits.
     */
    public byte byteValueExact() {
        return bigDecimalValue.byteValueExact();
    }

    @Override
    public int compareTo(Decimal other) {
        // Compares numerically and ignores scale, so 1.0 and 1.00 compare as 0, matching equals.
        return bigDecimalValue.compareTo(other.bigDecimalValue);
    }

    public Decimal divide(final Decimal divisor) {
        // Exact division: a non-terminating quotient such as 1 divided by 3 throws
        // ArithmeticException, and so does a zero divisor.
        return new Decimal(bigDecimalValue.divide(divisor.bigDecimalValue));
    }

    /**
     * The result has exactly the given scale. MoneyRounding uses scale 0 here to count whole
     * denominations.
     */
    public Decimal divide(final Decimal divisor, final int scale, final RoundingMode roundingMode) {
        return new Decimal(bigDecimalValue.divide(divisor.bigDecimalValue, scale, roundingMode));
    }

    public Decimal divide(final Decimal divisor, final MathContext mc) {
        return new Decimal(bigDecimalValue.divide(divisor.bigDecimalValue, mc));
    }

    public Decimal divide(final Decimal divisor, final RoundingMode roundingMode) {
        return new Decimal(bigDecimalValue.divide(divisor.bigDecimalValue, roundingMode));
    }

    public @NonNull Decimal[] divideAndRemainder(final Decimal divisor) {
        // BigDecimal puts the integer quotient at index 0 and the remainder at index 1, and both
        // keep that order here.
        final BigDecimal[] result = bigDecimalValue.divideAndRemainder(divisor.bigDecimalValue);
        return new @NonNull Decimal[]{
            new Decimal(result[0]),
            new Decimal(result[1])
        };
    }

    public @NonNull Decimal[] divideAndRemainder(final Decimal divisor, final MathContext mc) {
        final BigDecimal[] result = bigDecimalValue.divideAndRemainder(divisor.bigDecimalValue, mc);
        return new @NonNull Decimal[]{
            new Decimal(result[0]),
            new Decimal(result[1])
        };
    }

    public Decimal divideToIntegralValue(final Decimal divisor) {
        return new Decimal(bigDecimalValue.divideToIntegralValue(divisor.bigDecimalValue));
    }

    public Decimal divideToIntegralValue(final Decimal divisor, final MathContext mc) {
        return new Decimal(bigDecimalValue.divideToIntegralValue(divisor.bigDecimalValue, mc));
    }

    public double doubleValue() {
        return bigDecimalValue.doubleValue();
    }

    @Override
    public boolean equals(@Nullable final Object obj) {
        // Uses compareTo because BigDecimal.equals would treat 2.0 and 2.00 as different.
        return obj instanceof final Decimal other
            && bigDecimalValue.compareTo(other.bigDecimalValue) == 0;
    }

    public float floatValue() {
        return bigDecimalValue.floatValue();
    }

    @Override
    public int hashCode() {
        // Stripping first gives 2.0 and 2.00 one representation, so values that are equal under
        // equals also share a hash code.
        return bigDecimalValue.stripTrailingZeros().hashCode();
    }

    public int intValue() {
        return bigDecimalValue.intValue();
    }

    public int intValueExact() {
        return bigDecimalValue.intValueExact();
    }

    public long longValue() {
        return bigDecimalValue.longValue();
    }

    public long longValueExact() {
        return bigDecimalValue.longValueExact();
    }

    public Decimal max(final Decimal val) {
        // On a tie this instance is returned, so its scale wins. min behaves the same way.
        return compareTo(val) >= 0 ? this : val;
    }

    public Decimal min(final Decimal val) {
        return compareTo(val) <= 0 ? this : val;
    }

    public Decimal movePointLeft(final int n) {
        return new Decimal(bigDecimalValue.movePointLeft(n));
    }

    public Decimal movePointRight(final int n) {
        return new Decimal(bigDecimalValue.movePointRight(n));
    }

    public Decimal multiply(final Decimal multiplicand) {
        return new Decimal(bigDecimalValue.multiply(multiplicand.bigDecimalValue));
    }

    public Decimal multiply(final Decimal multiplicand, final MathContext mc) {
        return new Decimal(bigDecimalValue.multiply(multiplicand.bigDecimalValue, mc));
    }

    public Decimal negate() {
        return new Decimal(bigDecimalValue.negate());
    }

    public Decimal negate(final MathContext mc) {
        return new Decimal(bigDecimalValue.negate(mc));
    }

    public Decimal normalize() {
        return new Decimal(normalize(bigDecimalValue));
    }

    public Decimal plus() {
        // Without a context, BigDecimal.plus leaves the value unchanged, so the same instance can
        // be returned.
        return this;
    }

    public Decimal plus(final MathContext mc) {
        return new Decimal(bigDecimalValue.plus(mc));
    }

    public Decimal pow(final int n) {
        return new Decimal(bigDecimalValue.pow(n));
    }

    public Decimal pow(final int n, final MathContext mc) {
        return new Decimal(bigDecimalValue.pow(n, mc));
    }

    public int precision() {
        return bigDecimalValue.precision();
    }

    public Decimal remainder(final Decimal divisor) {
        return new Decimal(bigDecimalValue.remainder(divisor.bigDecimalValue));
    }

    public Decimal remainder(final Decimal divisor, final MathContext mc) {
        return new Decimal(bigDecimalValue.remainder(divisor.bigDecimalValue, mc));
    }

    public Decimal round(final MathContext mc) {
        // Rounds to the context's precision in significant digits, not to decimal places: 123.45
        // with precision 3 becomes 123.
        return new Decimal(bigDecimalValue.round(mc));
    }

    public int scale() {
        return bigDecimalValue.scale();
    }

    public Decimal scaleByPowerOfTen(final int n) {
        return new Decimal(bigDecimalValue.scaleByPowerOfTen(n));
    }

    /**
     * Throws ArithmeticException if digits would be lost, as with 1.25 to scale 1.
     */
    public Decimal setScale(final int newScale) {
        return new Decimal(bigDecimalValue.setScale(newScale));
    }

    public Decimal setScale(final int newScale, final RoundingMode roundingMode) {
        return new Decimal(bigDecimalValue.setScale(newScale, roundingMode));
    }

    public short shortValue() {
        return bigDecimalValue.shortValue();
    }

    public short shortValueExact() {
        return bigDecimalValue.shortValueExact();
    }

    public int signum() {
        return bigDecimalValue.signum();
    }

    public Decimal sqrt(final MathContext mc) {
        return new Decimal(bigDecimalValue.sqrt(mc));
    }

    public Decimal stripTrailingZeros() {
        return new Decimal(bigDecimalValue.stripTrailingZeros());
    }

    public Decimal subtract(final Decimal subtrahend) {
        return new Decimal(bigDecimalValue.subtract(subtrahend.bigDecimalValue));
    }

    public Decimal subtract(final Decimal subtrahend, final MathContext mc) {
        return new Decimal(bigDecimalValue.subtract(subtrahend.bigDecimalValue, mc));
    }

    public BigDecimal toBigDecimal() {
        return bigDecimalValue;
    }

    public BigInteger toBigInteger() {
        return bigDecimalValue.toBigInteger();
    }

    public BigInteger toBigIntegerExact() {
        return bigDecimalValue.toBigIntegerExact();
    }

    public String toEngineeringString() {
        return bigDecimalValue.toEngineeringString();
    }

    public String toPlainString() {
        return bigDecimalValue.toPlainString();
    }

    @Override
    public String toString() {
        // Strips trailing zeros and avoids exponents, so 1.50 prints as 1.5 and 1E+3 as 1000.
        // toPlainString keeps the scale.
        return bigDecimalValue.stripTrailingZeros().toPlainString();
    }

    public Decimal ulp() {
        return new Decimal(bigDecimalValue.ulp());
    }

    public BigInteger unscaledValue() {
        return bigDecimalValue.unscaledValue();
    }

    /**
     * The result never has a negative scale or trailing fractional zeros. Scale 0 is returned
     * unchanged, and 1E+2 becomes 100. Otherwise zeros are stripped, and if that makes the scale
     * negative, as when 100.00 becomes 1E+2, the scale is reset to 0, giving 100.
     */
    public static BigDecimal normalize(BigDecimal value) {
        if (value.scale() == 0) {
            return value;
        }
        if (value.scale() < 0) {
            return value.setScale(0);
        }
        final BigDecimal striped = value.stripTrailingZeros();
        return striped.scale() < 0 ? striped.setScale(0) : striped;
    }

    public static Decimal valueOf(final double val) {
        // Goes through Double.toString, so 0.1 stays 0.1 rather than the double's exact binary
        // value.
        return new Decimal(BigDecimal.valueOf(val));
    }

    public static Decimal valueOf(final long val) {
        return new Decimal(BigDecimal.valueOf(val));
    }

    public static Decimal valueOf(final long unscaledVal, final int scale) {
        return new Decimal(BigDecimal.valueOf(unscaledVal, scale));
    }
}
