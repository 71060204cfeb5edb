/*
 * Serializable response holding POI data, payment instrument data and a Response, decoded
 * together.
 */
package net.selsania.korona.pos.payment.device.nexo

import kotlinx.serialization.Serializable

@Serializable data class UpdateReservationResponse(
    val POIData: POIData,
    val paymentInstrumentData: PaymentInstrumentData,
    val response: Response
)
