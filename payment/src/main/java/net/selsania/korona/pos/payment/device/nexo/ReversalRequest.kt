/*
 * Serializable reversal request that pairs sale data with the original transaction's
 * POITransactionID.
 */
package net.selsania.korona.pos.payment.device.nexo

import kotlinx.serialization.Serializable

@Serializable
data class ReversalRequest(
    val saleData: SaleData,
    val originalPOITransactionID: POITransactionID,
)
