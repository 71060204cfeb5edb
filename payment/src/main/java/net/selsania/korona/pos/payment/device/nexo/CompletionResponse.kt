/*
 * Serializable record that groups POI data, payment instrument data and a response.
 */
package net.selsania.korona.pos.payment.device.nexo

import kotlinx.serialization.Serializable

@Serializable
data class CompletionResponse(
    val POIData: POIData,
    val paymentInstrumentData: PaymentInstrumentData,
    val response: Response
)
