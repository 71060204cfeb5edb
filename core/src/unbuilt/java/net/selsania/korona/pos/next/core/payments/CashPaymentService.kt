/*
 * Handles cash entirely in memory, with no outside call. A payment succeeds by putting the current
 * time on a copy of the given Payment, and a reversal succeeds by returning the new Payment
 * unchanged. Adjustments fail with NextException carrying the PAYMENT_ADJUSTMENT_FAILED message
 * key, and tips fail with a plain UnsupportedOperationException.
 */
package net.selsania.korona.pos.next.core.payments

import java.time.OffsetDateTime

import net.selsania.korona.pos.next.core.data.models.Service
import net.selsania.korona.pos.next.core.data.models.payment.Payment
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.model.core.MessageKey

data object CashPaymentService : PaymentTypeService {
    override val serviceType: Service.Type = Service.Type.CASH

    override suspend fun processAdjustment(
        newPayment: Payment,
        oldPayment: Payment,
        salesTransaction: SalesTransaction,
        cashierNumber: String?
    ): Result<Payment> {
        return Result.failure(NextException("payment adjustment ist not possible for cash", MessageKey.PAYMENT_ADJUSTMENT_FAILED))
    }

    override suspend fun processPayment(payment: Payment, salesTransaction: SalesTransaction, cashierNumber: String?): Result<Payment> {
        // OffsetDateTime.now reads the system clock in the default zone, so the stored offset
        // follows the device's time zone setting.
        val time = OffsetDateTime.now()

        return Result.success(
            payment.copy(time = time)
        )
    }

    override suspend fun processTip(newPayment: Payment, oldPayment: Payment, salesTransaction: SalesTransaction, cashierNumber: String?): Result<Payment> {
        return Result.failure(UnsupportedOperationException())
    }

    override suspend fun processReversal(newPayment: Payment, oldPayment: Payment, salesTransaction: SalesTransaction, cashierNumber: String?): Result<Payment> {
        // Neither oldPayment nor salesTransaction is read, and newPayment keeps its own time
        // instead of getting a fresh one as in processPayment.
        return Result.success(newPayment)
    }
}
