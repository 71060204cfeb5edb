/*
 * Converts a java.math BigInteger to the bignum library's BigInteger by passing the magnitude
 * bytes and the sign separately.
 */
package net.selsania.korona.pos.payment.misc.util

import com.ionspin.kotlin.bignum.integer.BigInteger as KotlinBigInteger
import com.ionspin.kotlin.bignum.integer.Sign
import java.math.BigInteger as JavaBigInteger

fun JavaBigInteger.toKotlinBigInteger(): KotlinBigInteger {
    val sign = when (signum()) {
        -1 -> Sign.NEGATIVE
        0 -> Sign.ZERO
        1 -> Sign.POSITIVE
        else -> Sign.ZERO // should NEVER happen
    }
    // Negative input keeps its sign from Sign, not the bytes: -5 becomes abs bytes [5] with
    // NEGATIVE.
    return KotlinBigInteger.fromByteArray(this.abs().toByteArray(), sign)
}
