/*
 * Extension helpers for java.math.BigDecimal and the ionspin BigDecimal: sign checks through
 * signum, multiply and divide rounded HALF_UP to two decimals, null-aware equality that ignores
 * scale, and percentage reduction; the functions share no state.
 */
package net.selsania.korona.pos.next.core.utils.extensions

import java.math.BigDecimal
import java.math.RoundingMode

fun BigDecimal.isZero(): Boolean = this.signum() == 0

fun BigDecimal.isNotZero(): Boolean = !this.isZero()

fun BigDecimal.isNegative(): Boolean = this.signum() < 0

fun BigDecimal.isPositive(): Boolean = this.signum() > 0


/**
 * Multiplication with RoundingMode.HALF_UP and scale 2.
 */
fun BigDecimal.posMultiply(factor: BigDecimal): BigDecimal {
    // The product is exact first and is rounded only once, so 2.5 times 0.333 gives 0.8325, which
    // becomes 0.83.
    return this.multiply(factor).setScale(2, RoundingMode.HALF_UP)
}


/**
 * Division with RoundingMode.HALF_UP, intermediate scale 5 and result scale 2.
 */
fun BigDecimal.posDivide(factor: BigDecimal): BigDecimal {
    // Rounds twice: 1 divided by 3 gives 0.33333, then 0.33. A zero factor makes divide throw
    // ArithmeticException.
    return this.divide(factor, 5, RoundingMode.HALF_UP).setScale(2, RoundingMode.HALF_UP)
}

/**
 * compareTo ignores scale, so 1.0 and 1.00 count as equal where equals would not; two nulls are
 * equal.
 */
fun BigDecimal?.equalsIgnoringScale(other: BigDecimal?): Boolean {
    return when {
        this == null && other == null -> true
        this == null || other == null -> false
        else -> this.compareTo(other) == 0
    }
}

fun com.ionspin.kotlin.bignum.decimal.BigDecimal?.equalsIgnoringScale(other: com.ionspin.kotlin.bignum.decimal.BigDecimal?): Boolean {
    return when {
        this == null && other == null -> true
        this == null || other == null -> false
        else -> this.compareTo(other) == 0
    }
}

/**
 * Multiplies by (100 minus percentage) / 100, so 200 with 15 gives 200 times 0.85, which is 170; a
 * null receiver returns null.
 */
fun com.ionspin.kotlin.bignum.decimal.BigDecimal?.subtractPercentage(percentage: com.ionspin.kotlin.bignum.decimal.BigDecimal): com.ionspin.kotlin.bignum.decimal.BigDecimal? =
    this?.multiply(com.ionspin.kotlin.bignum.decimal.BigDecimal.fromInt(100).minus(percentage).divide(com.ionspin.kotlin.bignum.decimal.BigDecimal.fromInt(100)))
