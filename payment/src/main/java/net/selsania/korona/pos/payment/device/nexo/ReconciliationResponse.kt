/*
 * Serializable reconciliation reply carrying a type string, a Response and TransactionTotal
 * entries.
 */
package net.selsania.korona.pos.payment.device.nexo

import kotlinx.serialization.Serializable

@Serializable
data class ReconciliationResponse(
    val reconciliationType: String,
    val response: Response,
    val transactionTotals: List<TransactionTotal>,
)
