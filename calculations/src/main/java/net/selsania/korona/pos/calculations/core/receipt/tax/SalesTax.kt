package net.selsania.korona.pos.calculations.core.receipt.tax

import java.math.BigDecimal
import java.time.LocalDate

import net.selsania.korona.pos.calculations.core.masterdata.EconomicZoneReference
import net.selsania.korona.pos.calculations.core.masterdata.SalesTaxReference
import net.selsania.korona.pos.utils.money.toDecimal

/**
 * included defaults to true and rates to an empty list. The identifier is stored without any
 * type check.
 */
fun createSalesTax(
  identifier: Any,
  reference: SalesTaxReference,
  included: Boolean = true,
  economicZone: EconomicZoneReference,
  rates: List<SalesTax.Rate> = emptyList(),
): SalesTax {
  return SalesTax(
    identifier,
    reference,
    included,
    economicZone,
    rates,
  )
}

/**
 * validFrom defaults to LocalDate.MIN, the earliest date LocalDate can hold. value defaults to
 * zero and goes through toDecimal.
 */
fun createSalesTaxRate(
  value: BigDecimal = BigDecimal.ZERO,
  validFrom: LocalDate = LocalDate.MIN,
): SalesTax.Rate {
  return SalesTax.Rate(
    value.toDecimal(),
    validFrom,
  )
}
