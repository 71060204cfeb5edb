/*
 * Reads tax payments as plain BigDecimal and Boolean values, and builds tax definitions,
 * adjustments and payments from BigDecimal inputs. The extension properties unwrap a
 * TaxPayment<TaxDefinition> through its amount() and taxation() accessors. The factories convert
 * each BigDecimal with toDecimal before calling the constructors. createTaxPayment takes a
 * definition and an adjustment, which are what the other two factories produce.
 */
package net.selsania.korona.pos.calculations.core.receipt.tax

import java.math.BigDecimal

import net.selsania.korona.pos.calculations.core.masterdata.SalesTaxReference
import net.selsania.korona.pos.utils.money.toDecimal
import net.selsania.korona.pos.utils.money.tax.TaxAdjustment
import net.selsania.korona.pos.utils.money.tax.TaxPayment

val TaxPayment<TaxDefinition>.amount
  get(): BigDecimal {
    return amount().bigDecimalValue()
  }

val TaxPayment<TaxDefinition>.taxationIncluded
  get(): Boolean {
    return taxation().included()
  }

/**
 * The rate comes from the payment's taxation, not from the payment itself.
 */
val TaxPayment<TaxDefinition>.taxationRate
  get(): BigDecimal {
    return taxation().rate().bigDecimalValue()
  }

/**
 * Only rate goes through toDecimal; the other arguments pass unchanged.
 */
fun createTaxDefinition(
  identifier: Any,
  salesTax: SalesTaxReference,
  level: Int,
  included: Boolean,
  rate: BigDecimal,
): TaxDefinition {
  return TaxDefinition(
    identifier,
    salesTax,
    level,
    included,
    rate.toDecimal(),
  )
}

/**
 * Net comes before gross in both the parameter list and the constructor call.
 */
fun createTaxAdjustment(
  net: BigDecimal,
  gross: BigDecimal,
): TaxAdjustment {
  return TaxAdjustment(
    net.toDecimal(),
    gross.toDecimal(),
  )
}

fun createTaxPayment(
  taxation: TaxDefinition,
  baseValue: BigDecimal,
  adjustment: TaxAdjustment,
): TaxPayment<TaxDefinition> {
  return TaxPayment(
    taxation,
    baseValue.toDecimal(),
    adjustment,
  )
}
