/*
 * Implements the cash payment type. Processing a payment succeeds at once by stamping the current
 * time, a reversal hands the new payment back, and tips and adjustments always fail. Every method
 * reports its outcome through Result rather than throwing, so callers branch on success or
 * failure.
 */
package net.selsania.korona.pos.next.core.payments

import java.time.OffsetDateTime
import net.selsania.korona.pos.next.core.data.models.Service
import net.selsania.korona.pos.next.core.data.models.payment.Payment
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.model.core.MessageKey

data object CashPaymentService: PaymentTypeService {
    override val serviceType: Service.Type = Service.Type.CASH

    override suspend fun processPayment(
        payment: Payment,
        salesTransaction: SalesTransaction,
        cashierNumber: String?
    ): Result<Payment> {
        // payment method cash does not require any action
        val time = OffsetDateTime.now()

        // The copy keeps every other field of the payment and only replaces transactionTime with
        // the local clock's time and offset.
        return Result.success(payment.copy(transactionTime = time))
    }

    override suspend fun processReversal(
        newPayment: Payment,
        oldPayment: Payment,
        salesTransaction: SalesTransaction,
        cashierNumber: String?,
    ): Result<Payment> {
        // oldPayment is not consulted, and unlike processPayment no time is stamped here.
        return Result.success(newPayment)
    }

    override suspend fun processTip(
        newPayment: Payment,
        oldPayment: Payment,
        salesTransaction: SalesTransaction,
        cashierNumber: String?,
    ): Result<Payment> {
        return Result.failure(UnsupportedOperationException())
    }

    override suspend fun processAdjustment(
        newPayment: Payment,
        oldPayment: Payment,
        salesTransaction: SalesTransaction,
        cashierNumber: String?
    ): Result<Payment> {
        // Adjustments fail with a NextException that carries a message key, while tips fail with a
        // bare UnsupportedOperationException.
        return Result.failure(NextException(
            message = "payment adjustment ist not possible for cash",
            messageKey = MessageKey.PAYMENT_ADJUSTMENT_FAILED,
        ))
    }
}
