/*
 * Serializable reversal reply that bundles POI data, payment instrument data and the response
 * together.
 */
package net.selsania.korona.pos.payment.device.nexo

import kotlinx.serialization.Serializable

@Serializable
data class ReversalResponse(
    val POIData: POIData,
    val paymentInstrumentData: PaymentInstrumentData,
    val response: Response
)
