/*
 * Defines the sealed contract each payment service object implements: a service type tag plus four
 * suspend operations that report their outcome as a Result holding a Payment instead of throwing.
 * Because the interface is sealed, every implementation must share this module and package.
 */
package net.selsania.korona.pos.next.core.payments

import net.selsania.korona.pos.next.core.data.models.Service
import net.selsania.korona.pos.next.core.data.models.payment.Payment
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction

sealed interface PaymentTypeService {

    val serviceType: Service.Type

    /**
     * Adjustment, tip and reversal get both the new and the prior Payment; the null default of
     * cashierNumber applies to overrides too, since they may not redeclare it.
     */
    suspend fun processAdjustment(newPayment: Payment, oldPayment: Payment, salesTransaction: SalesTransaction, cashierNumber: String? = null): Result<Payment>
    suspend fun processPayment(payment: Payment, salesTransaction: SalesTransaction, cashierNumber: String? = null): Result<Payment>
    suspend fun processTip(newPayment: Payment, oldPayment: Payment, salesTransaction: SalesTransaction, cashierNumber: String? = null): Result<Payment>
    suspend fun processReversal(newPayment: Payment, oldPayment: Payment, salesTransaction: SalesTransaction, cashierNumber: String? = null): Result<Payment>
}
