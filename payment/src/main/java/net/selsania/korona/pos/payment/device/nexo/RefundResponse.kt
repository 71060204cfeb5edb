/*
 * Serializable refund result that combines POI data, payment instrument data and the response.
 */
package net.selsania.korona.pos.payment.device.nexo

import kotlinx.serialization.Serializable

@Serializable
data class RefundResponse(
    val POIData: POIData,
    val paymentInstrumentData: PaymentInstrumentData,
    val response: Response,
)
