/*
 * Serializable reconciliation request whose single field is its type, as a string.
 */
package net.selsania.korona.pos.payment.device.nexo

import kotlinx.serialization.Serializable

@Serializable
data class ReconciliationRequest(
    val reconciliationType: String,
)
