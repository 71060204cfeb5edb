/*
 * Decoded payment reply of POIData, instrument data and a Response; the serialized key is
 * capitalized "POIData", unlike the other two.
 */
package net.selsania.korona.pos.payment.device.nexo

import kotlinx.serialization.Serializable

@Serializable
data class PaymentResponse(
    val POIData: POIData,
    val paymentInstrumentData: PaymentInstrumentData,
    val response: Response
)
