/*
 * Converts a Java BigDecimal to the multiplatform BigDecimal through its exponent-free plain
 * string.
 */
package net.selsania.korona.pos.next.app.backend.convert.utils

import com.ionspin.kotlin.bignum.decimal.BigDecimal

fun java.math.BigDecimal.toKotlinBigDecimal(): BigDecimal = this.toPlainString().let(BigDecimal::parseString)
