/*
 * Serializable request holding a host diagnosis flag and a list of acquirer ID strings.
 */
package net.selsania.korona.pos.payment.device.nexo

import kotlinx.serialization.Serializable

@Serializable
data class DiagnosisRequest(
    val hostDiagnosisFlag: Boolean,
    val acquirerID: List<String>
)
