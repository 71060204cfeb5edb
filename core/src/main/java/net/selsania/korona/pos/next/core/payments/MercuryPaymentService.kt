/*
 * Binds the MERCURY service type to a deprecated PaymentTypeService in which all four operations
 * return Result.failure wrapping NotImplementedError and ignore every argument. Unlike the other
 * failing services, none of its operations uses UnsupportedOperationException, so for this type a
 * caller cannot tell an unsupported operation from an unimplemented one by exception class.
 */
package net.selsania.korona.pos.next.core.payments

import net.selsania.korona.pos.next.core.data.models.Service
import net.selsania.korona.pos.next.core.data.models.payment.Payment
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction

/**
 * As a subtype of the sealed interface, this object still needs its own branch in any exhaustive
 * when over PaymentTypeService.
 */
@Deprecated("Not used anymore")
data object MercuryPaymentService : PaymentTypeService {
    override val serviceType: Service.Type = Service.Type.MERCURY

    override suspend fun processAdjustment(
        newPayment: Payment,
        oldPayment: Payment,
        salesTransaction: SalesTransaction,
        cashierNumber: String?
    ): Result<Payment> {
        return Result.failure(NotImplementedError())
    }

    override suspend fun processPayment(payment: Payment, salesTransaction: SalesTransaction, cashierNumber: String?): Result<Payment> {
        return Result.failure(NotImplementedError())
    }

    override suspend fun processTip(newPayment: Payment, oldPayment: Payment, salesTransaction: SalesTransaction, cashierNumber: String?): Result<Payment> {
        return Result.failure(NotImplementedError())
    }

    override suspend fun processReversal(newPayment: Payment, oldPayment: Payment, salesTransaction: SalesTransaction, cashierNumber: String?): Result<Payment> {
        return Result.failure(NotImplementedError())
    }
}
