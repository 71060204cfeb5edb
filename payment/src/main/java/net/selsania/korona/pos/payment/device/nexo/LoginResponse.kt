/*
 * Serializable login reply that pairs the POI system data with a response.
 */
package net.selsania.korona.pos.payment.device.nexo

import kotlinx.serialization.Serializable

@Serializable
data class LoginResponse(
    val POISystemData: POISystemData,
    val response: Response
)
