/*
 * Serializable record bundling host statuses, a logged sale ID, a POIStatus and a Response.
 */
package net.selsania.korona.pos.payment.device.nexo

import kotlinx.serialization.Serializable

@Serializable
data class DiagnosisResponse(
    val hostStatus: List<HostStatus>,
    val loggedSaleID: String,
    val POIStatus: POIStatus,
    val response: Response,
)
