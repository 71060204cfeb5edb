/*
 * Serializable request that groups sale, transaction and payment data with the ID of an earlier
 * POI transaction.
 */
package net.selsania.korona.pos.payment.device.nexo

import kotlinx.serialization.Serializable

@Serializable
data class CompletionRequest(
    val saleData: SaleData,
    val paymentTransaction: PaymentTransaction,
    val paymentData: PaymentData,
    val originalPOITransactionID: POITransactionID,
)
