package net.selsania.korona.pos.calculations.apiv3.receipt

import net.selsania.korona.pos.calculations.apiv3.masterdata.toPaymentMethodReference
import net.selsania.korona.pos.calculations.apiv3.masterdata.toReference
import net.selsania.korona.pos.calculations.core.receipt.PaymentMethod
import net.selsania.korona.pos.calculations.core.receipt.createPaymentMethod

/**
 * The payment method with its currency; missing print copies count as none.
 */
fun cloud.apiv3.model.PaymentMethod.toCalculations(currency: cloud.apiv3.model.Currency): PaymentMethod = createPaymentMethod(
    reference = toReference(id).toPaymentMethodReference(),
    currency = currency.toCalculations(),
    receiptPrintCopies = printCopies ?: 0,
)
