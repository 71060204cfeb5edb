/*
 * Serializable reply that combines POI data, payment instrument data and the shared Response.
 */
package net.selsania.korona.pos.payment.device.nexo

import kotlinx.serialization.Serializable

@Serializable
data class ReservationResponse (
    val POIData: POIData,
    val paymentInstrumentData: PaymentInstrumentData,
    val response: Response
)
