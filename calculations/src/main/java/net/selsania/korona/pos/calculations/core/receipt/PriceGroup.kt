/*
 * Helpers that build a price group from a reference and currency, and wrap an optional price group
 * into a receipt's price group selection.
 */
package net.selsania.korona.pos.calculations.core.receipt

import net.selsania.korona.pos.calculations.core.masterdata.PriceGroupReference
import net.selsania.korona.pos.calculations.core.receipt.Receipt.PriceGroupSelection

/**
 * A null group falls back to the shared DEFAULT selection.
 */
fun createPriceGroupSelection(priceGroup: PriceGroup? = null): PriceGroupSelection = when {
	priceGroup != null -> PriceGroupSelection.Custom(priceGroup)
	else -> PriceGroupSelection.DEFAULT
}

fun createPriceGroup(reference: PriceGroupReference, currency: Currency) = PriceGroup(
	reference,
	currency
)
