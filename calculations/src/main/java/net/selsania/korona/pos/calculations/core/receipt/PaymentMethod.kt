/*
 * Builds a PaymentMethod, converting the sum limit's values with toDecimal through map; by default
 * there is an Unlimited sum limit, no receipt info texts and zero receipt print copies.
 */
package net.selsania.korona.pos.calculations.core.receipt

import java.math.BigDecimal
import net.selsania.korona.pos.calculations.core.Limit
import net.selsania.korona.pos.calculations.core.masterdata.PaymentMethodReference
import net.selsania.korona.pos.utils.money.toDecimal

fun createPaymentMethod(
  reference: PaymentMethodReference,
  currency: Currency,
  sumLimit: Limit.Clampable<BigDecimal> = Limit.Unlimited(),
  receiptInfoTexts: List<InfoText.Defined> = emptyList(),
  receiptPrintCopies: Int = 0,
) = PaymentMethod(
  reference,
  currency,
  sumLimit.map { it.toDecimal() },
  receiptInfoTexts,
  receiptPrintCopies,
)
