/*
 * Builds a BigDecimal from an unscaled integer by shifting its decimal point by scale places.
 */
package net.selsania.korona.pos.payment.misc.util

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import com.ionspin.kotlin.bignum.integer.BigInteger

fun fromBigIntegerScaled(
    int: BigInteger,
    scale: Int,
): BigDecimal {
    return BigDecimal.fromBigInteger(int).moveDecimalPoint(scale)
}
