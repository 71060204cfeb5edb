/*
 * Serializable request carrying sale, transaction and payment data plus the original POI
 * transaction's ID.
 */
package net.selsania.korona.pos.payment.device.nexo

import kotlinx.serialization.Serializable

@Serializable data class UpdateReservationRequest(
    val saleData: SaleData,
    val paymentTransaction: PaymentTransaction,
    val paymentData: PaymentData,
    val originalPOITransactionID: POITransactionID
)
