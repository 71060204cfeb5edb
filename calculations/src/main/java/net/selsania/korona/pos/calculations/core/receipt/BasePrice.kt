/*
 * Factory functions build each BasePrice variant from BigDecimal inputs, converting every amount
 * with toDecimal so callers can pass plain BigDecimal values.
 */
package net.selsania.korona.pos.calculations.core.receipt

import java.math.BigDecimal
import net.selsania.korona.pos.calculations.core.masterdata.SpecialPriceConfigurationReference
import net.selsania.korona.pos.utils.money.toDecimal

fun createBasePriceDefault(
  value: BigDecimal = BigDecimal.ZERO,
) = BasePrice.Default(
  value.toDecimal()
)

fun createBasePriceManual(
  value: BigDecimal = BigDecimal.ZERO,
) = BasePrice.Manual(
  value.toDecimal()
)

fun createBasePriceManualPerUnit(
  value: BigDecimal = BigDecimal.ZERO,
) = BasePrice.ManualPerUnit(
  value.toDecimal()
)

/**
 * Special has no defaults: the value, the original value it stands against, and the configuration
 * reference must all be given.
 */
fun createBasePriceSpecial(
  value: BigDecimal,
  originalValue: BigDecimal,
  specialPriceConfiguration: SpecialPriceConfigurationReference,
) = BasePrice.Special(
  value.toDecimal(),
  originalValue.toDecimal(),
  specialPriceConfiguration
)
