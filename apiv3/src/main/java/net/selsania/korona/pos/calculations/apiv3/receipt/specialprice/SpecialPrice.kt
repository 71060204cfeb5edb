/*
 * Converts an API special price into the core calculation model, converting its configuration
 * reference and handing the result to the core factory.
 */
package net.selsania.korona.pos.calculations.apiv3.receipt.specialprice

import cloud.apiv3.model.ModelReference
import cloud.apiv3.model.ProductSpecialPrice

import java.math.BigDecimal

import net.selsania.korona.pos.calculations.apiv3.masterdata.toSpecialPriceConfigurationReference
import net.selsania.korona.pos.calculations.core.receipt.specialprice.SpecialPrice

/**
 * A missing quantityFrom becomes zero, while value is passed through as it stands.
 */
fun ProductSpecialPrice.toCalculations(): SpecialPrice = createSpecialPrice(
	specialPriceConfiguration = specialPriceConfiguration,
	quantityFrom = quantityFrom ?: BigDecimal.ZERO,
	value = value
)

/**
 * The fully qualified call targets the core factory of the same name; only the configuration
 * reference is converted, and the quantity and value pass through unchanged.
 */
internal fun createSpecialPrice(
	specialPriceConfiguration: ModelReference,
	quantityFrom: BigDecimal = BigDecimal.ZERO,
	value: BigDecimal = BigDecimal.ZERO
): SpecialPrice = net.selsania.korona.pos.calculations.core.receipt.specialprice.createSpecialPrice(
	specialPriceConfiguration = specialPriceConfiguration.toSpecialPriceConfigurationReference(),
	quantityFrom = quantityFrom,
	value = value
)
