/*
 * Kotlin properties over PriceSum's accessor methods: each monetary amount is converted to a
 * BigDecimal through bigDecimalValue, while tax payments pass through unchanged as a list.
 */
package net.selsania.korona.pos.calculations.core.receipt

import java.math.BigDecimal
import net.selsania.korona.pos.calculations.core.receipt.tax.TaxDefinition
import net.selsania.korona.pos.utils.money.tax.TaxPayment

val PriceSum.base: BigDecimal
	get() = base().bigDecimalValue()

val PriceSum.discount: BigDecimal
	get() = discount().bigDecimalValue()

val PriceSum.gross: BigDecimal
	get() = gross().bigDecimalValue()

val PriceSum.net: BigDecimal
	get() = net().bigDecimalValue()

val PriceSum.tax: BigDecimal
	get() = tax().bigDecimalValue()

val PriceSum.taxPayments: List<TaxPayment<TaxDefinition>>
	get() = taxPayments()
