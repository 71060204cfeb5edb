/*
 * Binds the KORONA_PREPAID service type to a PaymentTypeService whose four operations each return
 * a failed Result at once, without reading any argument. Adjustments and tips fail with
 * UnsupportedOperationException, and payments and reversals fail with NotImplementedError, so a
 * caller that checks the exception class can tell those two groups apart.
 */
package net.selsania.korona.pos.next.core.payments

import net.selsania.korona.pos.next.core.data.models.Service
import net.selsania.korona.pos.next.core.data.models.payment.Payment
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction

data object KoronaPrepaidPaymentService : PaymentTypeService {
    override val serviceType: Service.Type = Service.Type.KORONA_PREPAID

    override suspend fun processAdjustment(
        newPayment: Payment,
        oldPayment: Payment,
        salesTransaction: SalesTransaction,
        cashierNumber: String?
    ): Result<Payment> {
        return Result.failure(UnsupportedOperationException())
    }

    override suspend fun processPayment(payment: Payment, salesTransaction: SalesTransaction, cashierNumber: String?): Result<Payment> {
        // NotImplementedError is an Error, not an Exception, and here it is only wrapped, never
        // thrown, so callers see it through exceptionOrNull or when getOrThrow rethrows it.
        return Result.failure(NotImplementedError())
    }

    override suspend fun processTip(newPayment: Payment, oldPayment: Payment, salesTransaction: SalesTransaction, cashierNumber: String?): Result<Payment> {
        return Result.failure(UnsupportedOperationException())
    }

    override suspend fun processReversal(newPayment: Payment, oldPayment: Payment, salesTransaction: SalesTransaction, cashierNumber: String?): Result<Payment> {
        return Result.failure(NotImplementedError())
    }
}
