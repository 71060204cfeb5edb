/*
 * Serializable record pairing a date-time string with nested software, status and terminal-data
 * objects.
 */
package net.selsania.korona.pos.payment.device.nexo

import kotlinx.serialization.Serializable

@Serializable
data class POISystemData(
    val dateTime: String,
    val POISoftware: POISoftware,
    val POIStatus: POIStatus,
    val POITerminalData: POITerminalData,
)
