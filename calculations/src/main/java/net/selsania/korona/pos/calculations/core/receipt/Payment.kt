/*
 * Builds a Payment whose amount, after toDecimal, is stored as Payment.Amount.Unconverted, with
 * the nullable currency wrapped by toMaybe.
 */
package net.selsania.korona.pos.calculations.core.receipt

import java.math.BigDecimal
import java.time.OffsetDateTime
import net.selsania.korona.pos.calculations.core.toMaybe
import net.selsania.korona.pos.utils.money.toDecimal

fun createPayment(
  identifier: Any,
  amount: BigDecimal,
  paymentMethod: PaymentMethod,
  transactionTime: OffsetDateTime,
  currency: Currency? = null,
) = Payment(
  identifier,
  Payment.Amount.Unconverted(amount.toDecimal()),
  paymentMethod,
  transactionTime,
  currency.toMaybe()
)
