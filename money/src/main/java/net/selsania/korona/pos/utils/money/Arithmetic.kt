package net.selsania.korona.pos.utils.money

// Operators for generic types implementing [Arithmetic].

/**
 * Add operation.
 * @param other Generic object of the operation.
 * @return Result of the addition.
 */
operator fun <T : Arithmetic<T>> T.plus(other: T): T = add(other)

/**
 * Subtract operation.
 * @param other Generic object of the operation.
 * @return Result of the subtraction.
 */
operator fun <T : Arithmetic<T>> T.minus(other: T): T = subtract(other)

/**
 * Multiply operation.
 * @param multiplicand Multiplication argument.
 * @return Result of the multiplication.
 */
operator fun <T : Arithmetic<T>> T.times(multiplicand: Decimal): T = multiply(multiplicand)

/**
 * Division operation.
 * @param divisor Divisor argument.
 * @return Result of the division.
 */
operator fun <T : Arithmetic<T>> T.div(divisor: Decimal): T = divide(divisor)

/**
 * Unary minus operation (e.g. negation: -x).
 * @return Negation of this generic object.
 */
operator fun <T : Arithmetic<T>> T.unaryMinus(): T = negate()
