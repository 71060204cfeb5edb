/*
 * Builds a core BasePrice from an optional value, original value and special-price configuration.
 * A special price is tried first, then a manual or default price from the value, and UNDEFINED
 * when the value is null.
 */
package net.selsania.korona.pos.calculations.apiv3.receipt

import cloud.apiv3.model.ModelReference
import java.math.BigDecimal
import java.math.BigDecimal.ZERO
import net.selsania.korona.pos.calculations.apiv3.masterdata.toSpecialPriceConfigurationReference
import net.selsania.korona.pos.calculations.core.receipt.BasePrice
import net.selsania.korona.pos.calculations.core.receipt.createBasePriceDefault
import net.selsania.korona.pos.calculations.core.receipt.createBasePriceManual
import net.selsania.korona.pos.calculations.core.receipt.createBasePriceSpecial

fun createBasePrice(
    value: BigDecimal? = null,
    originalValue: BigDecimal? = ZERO,
    specialPriceConfiguration: ModelReference? = null
): BasePrice {
    if (specialPriceConfiguration != null) {
        // A null value or original value becomes zero before the special price is built.
        val specialPrice =
            createBasePriceSpecial(value ?: ZERO, originalValue ?: ZERO, specialPriceConfiguration.toSpecialPriceConfigurationReference())
        // A null special price falls through to the plain value handling below.
        if (specialPrice != null) return specialPrice
    }
    // A negative value is taken as a manual price
    return value?.let {
        when {
            // Zero has signum 0, so it becomes a default price, not a manual one.
            it.signum() < 0 -> createBasePriceManual(it)
            else -> createBasePriceDefault(it)
        }
    } ?: BasePrice.UNDEFINED
}
