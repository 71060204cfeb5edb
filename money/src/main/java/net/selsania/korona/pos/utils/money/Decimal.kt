/*
 * Gives Decimal Kotlin operator overloads that forward to its own add, subtract, multiply, divide,
 * remainder and negate methods, plus conversions from Kotlin and Java number types. Division
 * passes HALF_EVEN rounding, and increment and decrement step by Decimal.ONE.
 */
package net.selsania.korona.pos.utils.money

import java.math.BigDecimal
import java.math.BigInteger
import java.math.MathContext
import java.math.RoundingMode

// =============================================================================
// Mathematical operators

// +
operator fun Decimal.plus(other: Decimal): Decimal = add(other)

// -
operator fun Decimal.minus(other: Decimal): Decimal = subtract(other)

// *
operator fun Decimal.times(other: Decimal): Decimal = multiply(other)

// /
operator fun Decimal.div(other: Decimal): Decimal = divide(other, RoundingMode.HALF_EVEN)

// %
operator fun Decimal.rem(other: Decimal): Decimal = remainder(other)

// unary -
operator fun Decimal.unaryMinus(): Decimal = negate()

// unary ++
operator fun Decimal.inc(): Decimal = add(Decimal.ONE)

// unary --
operator fun Decimal.dec(): Decimal = subtract(Decimal.ONE)
// =============================================================================
// Convenience
fun Int.toDecimal(): Decimal = Decimal.valueOf(this.toLong())
/**
 * BigDecimal rounds the int to the context's precision, so precision 2 turns 12345 into 1.2E+4.
 */
fun Int.toDecimal(mathContext: MathContext) = Decimal(BigDecimal(this, mathContext))
fun Long.toDecimal(): Decimal = Decimal.valueOf(this)
fun Long.toDecimal(mathContext: MathContext) = Decimal(BigDecimal(this, mathContext))
/**
 * Going through toString keeps the float's short decimal text, so 0.1f becomes exactly 0.1 rather
 * than its long binary expansion.
 */
fun Float.toDecimal(): Decimal = Decimal(this.toString())
fun Float.toDecimal(mathContext: MathContext) = Decimal(BigDecimal(this.toString(), mathContext))

fun Double.toDecimal(): Decimal = Decimal(this.toString())
fun Double.toDecimal(mathContext: MathContext) = Decimal(BigDecimal(this.toString(), mathContext))

fun BigDecimal.toDecimal(): Decimal = Decimal(this)

fun BigInteger.toDecimal(): Decimal = Decimal(BigDecimal(this))
