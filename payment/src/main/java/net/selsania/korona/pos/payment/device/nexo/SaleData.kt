/*
 * Serializable sale data that carries just the sale transaction identifier.
 */
package net.selsania.korona.pos.payment.device.nexo

import kotlinx.serialization.Serializable

@Serializable
data class SaleData(
    val saleTransactionID: SaleTransactionID
)
