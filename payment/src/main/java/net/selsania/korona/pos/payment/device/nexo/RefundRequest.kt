/*
 * Serializable refund request grouping SaleData, PaymentTransaction and PaymentData into one
 * payload.
 */
package net.selsania.korona.pos.payment.device.nexo

import kotlinx.serialization.Serializable

@Serializable
data class RefundRequest(
    val saleData: SaleData,
    val paymentTransaction: PaymentTransaction,
    val paymentData: PaymentData,
)
