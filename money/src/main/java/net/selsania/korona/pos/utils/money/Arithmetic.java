/*
 * Defines arithmetic for value types through two primitives: apply maps the held decimals with one
 * function, and merge pairs two values with a binary function. Add and subtract build on merge,
 * while multiply, divide and negate build on apply. Static factories supply reusable decimal
 * functions and a clamp for any Comparable.
 */
package net.selsania.korona.pos.utils.money;

import java.math.MathContext;
import java.util.Objects;
import java.util.function.BinaryOperator;
import java.util.function.UnaryOperator;

import org.jspecify.annotations.NonNull;

public interface Arithmetic<@NonNull T extends Arithmetic<T>> {
    T apply(UnaryOperator<@NonNull Decimal> operation);

    T merge(T other, BinaryOperator<@NonNull Decimal> operation);

    default T add(T augend) {
        return merge(augend, Decimal::add);
    }

    default T subtract(T subtrahend) {
        return merge(subtrahend, Decimal::subtract);
    }

    default T multiply(Decimal multiplicand) {
        return apply(Arithmetic.multiplicationBy(multiplicand));
    }

    default T divide(Decimal divisor) {
        return apply(Arithmetic.divisionBy(divisor));
    }

    default T negate() {
        return apply(Decimal::negate);
    }

    static UnaryOperator<@NonNull Decimal> multiplicationBy(Decimal multiplicand) {
        Objects.requireNonNull(multiplicand);
        return v -> v.multiply(multiplicand);
    }

    static UnaryOperator<@NonNull Decimal> divisionBy(Decimal divisor) {
        Objects.requireNonNull(divisor);
        // Uses DECIMAL128, which is 34 digits rounded half-even, so 1/3 is rounded rather than
        // throwing.
        return v -> v.divide(divisor, MathContext.DECIMAL128);
    }

    static UnaryOperator<@NonNull Decimal> safeDivisionBy(Decimal divisor) {
        // A zero divisor gives a function that returns zero for every input instead of throwing.
        return divisor.signum() == 0 ? v -> Decimal.ZERO : divisionBy(divisor);
    }

    /**
     * Bounds may come in either order: limit(10, 0) applied to 15 keeps 15 through max(0), then
     * min(10) yields 10. Equal bounds always return the bound.
     */
    static <@NonNull T extends Comparable<? super T>> UnaryOperator<T> limit(T min, T max) {
        int comparison = min.compareTo(max);
        if (comparison == 0) {
            return v -> min;
        }
        return comparison > 0
            ? v -> Arithmetic.<T>min(min).apply(Arithmetic.<T>max(max).apply(v))
            : v -> Arithmetic.<T>min(max).apply(Arithmetic.<T>max(min).apply(v));
    }

    private static <@NonNull T extends Comparable<? super T>> UnaryOperator<T> min(T a) {
        return b -> a.compareTo(b) <= 0 ? a : b;
    }

    private static <@NonNull T extends Comparable<? super T>> UnaryOperator<T> max(T a) {
        return b -> a.compareTo(b) >= 0 ? a : b;
    }
}
