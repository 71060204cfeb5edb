/*
 * Serializable record of capability strings, a serial number and an environment value.
 */
package net.selsania.korona.pos.payment.device.nexo

import kotlinx.serialization.Serializable

@Serializable
data class POITerminalData(
    val POICapabilities: List<String>,
    val POISerialNumber: String,
    val terminalEnvironment: String,
)
