/*
 * Exposes a bundle result's quantity as a plain BigDecimal.
 */
package net.selsania.korona.pos.calculations.core.receipt

import java.math.BigDecimal

val SaleBundleResult.quantity: BigDecimal
	get() = quantity().bigDecimalValue()
