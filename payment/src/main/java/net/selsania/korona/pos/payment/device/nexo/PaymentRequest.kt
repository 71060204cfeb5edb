/*
 * kotlinx.serialization data class bundling sale, transaction and payment data; JSON keys default
 * to the property names.
 */
package net.selsania.korona.pos.payment.device.nexo

import kotlinx.serialization.Serializable

@Serializable
data class PaymentRequest(
    val saleData: SaleData,
    val paymentTransaction: PaymentTransaction,
    val paymentData: PaymentData
)
