/*
 * Serializable reservation request that combines sale data, the payment transaction and payment
 * data.
 */
package net.selsania.korona.pos.payment.device.nexo

import kotlinx.serialization.Serializable

@Serializable
data class ReservationRequest(
    val saleData: SaleData,
    val paymentTransaction: PaymentTransaction,
    val paymentData: PaymentData,
)
