/*
 * Builds a Currency and its exchange rates from BigDecimal inputs, converting each denomination,
 * rate and limit value with toDecimal; by default there are two decimal places, no denominations,
 * no rates and an Unlimited amount limit.
 */
package net.selsania.korona.pos.calculations.core.receipt

import java.math.BigDecimal
import java.time.LocalDate
import net.selsania.korona.pos.calculations.core.Limit
import net.selsania.korona.pos.calculations.core.masterdata.CurrencyReference
import net.selsania.korona.pos.utils.money.toDecimal

fun createCurrency(
  reference: CurrencyReference,
  decimalPlaces: Int = 2,
  denominations: List<BigDecimal> = listOf(),
  exchangeRates: List<Currency.ExchangeRate> = listOf(),
  amountLimit: Limit.Clampable<BigDecimal> = Limit.Unlimited(),
) = Currency(
  reference,
  decimalPlaces,
  denominations.map { Currency.Denomination(it.toDecimal()) },
  exchangeRates,
  amountLimit.map { it.toDecimal() }
)

/**
 * By default the rate is one and validFrom is LocalDate.MIN, the earliest date LocalDate can hold.
 */
fun createExchangeRate(
  value: BigDecimal = BigDecimal.ONE,
  validFrom: LocalDate = LocalDate.MIN,
) = Currency.ExchangeRate(
  value.toDecimal(),
  validFrom
)
