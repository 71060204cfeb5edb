/*
 * Serializable record of an acquirer ID and a flag for whether that host is reachable; neither
 * field has a default.
 */
package net.selsania.korona.pos.payment.device.nexo

import kotlinx.serialization.Serializable

@Serializable
data class HostStatus(
    val acquirerID: String,
    val isReachableFlag: Boolean
)
