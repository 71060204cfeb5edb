/*
 * Adds sign checks, two-decimal rounding arithmetic and null-aware, scale-insensitive equality to
 * java.math.BigDecimal, plus equality and percentage reduction for the ionspin multiplatform
 * BigDecimal.
 */
package net.selsania.korona.pos.next.core.utils.extensions

import java.math.BigDecimal
import java.math.MathContext
import java.math.RoundingMode

/**
 * signum is used instead of equals(ZERO), so 0.00 also counts as zero even though its scale
 * differs.
 */
fun BigDecimal.isZero(): Boolean = this.signum() == 0

fun BigDecimal.isNotZero(): Boolean = !this.isZero()

fun BigDecimal.isNegative(): Boolean = this.signum() < 0

fun BigDecimal.isPositive(): Boolean = this.signum() > 0

fun BigDecimal.posMultiply(factor: BigDecimal): BigDecimal {
    // Rounds the exact product to two decimals: 1234.567 × 3 = 3703.701 gives 3703.70,
    // and 123456.78 × 1 gives 123456.78.
    return this.multiply(factor).setScale(2, RoundingMode.HALF_UP)
}

fun BigDecimal.posDivide(factor: BigDecimal): BigDecimal {
    // The quotient always has scale 2, rounded half up: 10 / 3 gives 3.33 and 2 / 3 gives 0.67. A
    // zero divisor throws ArithmeticException.
    return this.divide(factor, 2, RoundingMode.HALF_UP)
}

fun BigDecimal?.equalsIgnoringScale(other: BigDecimal?): Boolean {
    // Two nulls are equal, while a null compared with a non-null is unequal.
    return when {
        this == null && other == null -> true
        // compareTo ignores scale, so 1.0 and 1.00 count as equal.
        this != null && other != null -> this.compareTo(other) == 0
        else -> false
    }
}

/**
 * Uses the same null handling as the java.math version above, applied to the ionspin type.
 */
fun com.ionspin.kotlin.bignum.decimal.BigDecimal?.equalsIgnoringScale(other: com.ionspin.kotlin.bignum.decimal.BigDecimal?): Boolean {
    return when {
        this == null && other == null -> true
        this != null && other != null -> this.compareTo(other) == 0
        else -> false
    }
}

fun com.ionspin.kotlin.bignum.decimal.BigDecimal?.subtractPercentage(percentage: com.ionspin.kotlin.bignum.decimal.BigDecimal): com.ionspin.kotlin.bignum.decimal.BigDecimal? {
    // Scales by (100 - percentage) / 100, so 20 turns 50 into 40; null stays null.
    return this?.multiply(com.ionspin.kotlin.bignum.decimal.BigDecimal.fromInt(100).minus(percentage).divide(com.ionspin.kotlin.bignum.decimal.BigDecimal.fromInt(100)))
}
