/*
 * Builds a SpecialPrice for a configuration. quantityFrom and value default to zero, are converted
 * with toDecimal, and are passed in the constructor's order.
 */
package net.selsania.korona.pos.calculations.core.receipt.specialprice

import java.math.BigDecimal

import net.selsania.korona.pos.calculations.core.masterdata.SpecialPriceConfigurationReference
import net.selsania.korona.pos.utils.money.toDecimal

fun createSpecialPrice(
  specialPriceConfiguration: SpecialPriceConfigurationReference,
  quantityFrom: BigDecimal = BigDecimal.ZERO,
  value: BigDecimal = BigDecimal.ZERO,
): SpecialPrice {
  return SpecialPrice(
    specialPriceConfiguration,
    quantityFrom.toDecimal(),
    value.toDecimal(),
  )
}
