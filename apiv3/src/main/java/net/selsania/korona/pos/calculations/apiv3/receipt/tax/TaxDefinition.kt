/*
 * Turns API tax payments into core tax payments over a tax definition: the extension function
 * fills nulls with defaults and delegates to createTaxPayment, which builds the definition and
 * places the amount on the net or the gross side of the adjustment.
 */
package net.selsania.korona.pos.calculations.apiv3.receipt.tax

import cloud.apiv3.model.ModelReference

import java.math.BigDecimal

import net.selsania.korona.pos.calculations.apiv3.masterdata.orEmpty
import net.selsania.korona.pos.calculations.apiv3.masterdata.toSalesTaxReference
import net.selsania.korona.pos.calculations.core.receipt.tax.TaxDefinition
import net.selsania.korona.pos.calculations.core.receipt.tax.createTaxAdjustment
import net.selsania.korona.pos.calculations.core.receipt.tax.createTaxDefinition
import net.selsania.korona.pos.utils.money.tax.TaxPayment

/**
 * The API payment is always mapped at level 0 and its amount serves as both amount and baseValue;
 * missing amount and rate become zero, and a missing identifier falls back to the sales tax
 * reference.
 */
fun cloud.apiv3.model.TaxPayment.toCalculations(identifier: Any? = null): TaxPayment<TaxDefinition> = net.selsania.korona.pos.calculations.apiv3.receipt.tax.createTaxPayment(
	identifier = identifier ?: salesTax.orEmpty(),
	salesTax = salesTax.orEmpty(),
	level = 0,
	included = included == true,
	amount = amount ?: BigDecimal.ZERO,
	rate = taxRate ?: BigDecimal.ZERO,
	baseValue = amount ?: BigDecimal.ZERO
)

/**
 * A null level becomes 0. Example: included true with amount 19 gives an adjustment of net 19 and
 * gross 0, while included false gives net 0 and gross 19.
 */
fun createTaxPayment(
	identifier: Any,
	salesTax: ModelReference,
	level: Int? = null,
	included: Boolean,
	amount: BigDecimal,
	rate: BigDecimal,
	baseValue: BigDecimal
): TaxPayment<TaxDefinition> = net.selsania.korona.pos.calculations.core.receipt.tax.createTaxPayment(
	taxation = createTaxDefinition(
		identifier = identifier,
		salesTax = salesTax.toSalesTaxReference(),
		level = level ?: 0,
		included = included,
		rate = rate
	),
	baseValue = baseValue,
	// Included tax is on the net side, excluded tax on the gross side; the other side stays zero
	adjustment = createTaxAdjustment(
		net = if (included) amount else BigDecimal.ZERO,
		gross = if (!included) amount else BigDecimal.ZERO
	)
)
