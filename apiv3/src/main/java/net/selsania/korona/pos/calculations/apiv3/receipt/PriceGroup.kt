package net.selsania.korona.pos.calculations.apiv3.receipt

import cloud.apiv3.model.Currency
import cloud.apiv3.model.ModelReference
import java.util.UUID
import net.selsania.korona.pos.calculations.apiv3.masterdata.toPriceGroupReference
import net.selsania.korona.pos.calculations.core.receipt.PriceGroup
import net.selsania.korona.pos.calculations.core.receipt.createPriceGroup

/**
 * Converts a [cloud.apiv3.model.PriceGroup] with the given currency, which the group only
 * references. A missing id falls back to a zero UUID and missing name and number to empty strings.
 */
fun cloud.apiv3.model.PriceGroup.toCalculations(currency: Currency): PriceGroup = createPriceGroup(
    ModelReference(id ?: UUID(0L, 0L), name.orEmpty(), number.orEmpty()).toPriceGroupReference(),
    currency.toCalculations()
)
