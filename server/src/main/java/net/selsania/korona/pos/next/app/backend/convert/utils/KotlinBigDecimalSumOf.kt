/*
 * Sums the multiplatform BigDecimal values picked from each element by folding from zero, so empty
 * input gives zero.
 */
package net.selsania.korona.pos.next.app.backend.convert.utils

import com.ionspin.kotlin.bignum.decimal.BigDecimal

fun <T> Iterable<T>.sumOf(selector: (T) -> BigDecimal): BigDecimal =
	this.fold(BigDecimal.parseString("0")) { acc, value -> acc + selector(value) }
