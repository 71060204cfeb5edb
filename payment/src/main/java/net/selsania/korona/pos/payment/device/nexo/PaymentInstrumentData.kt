/*
 * Serializable card entry mode with an optional masked PAN and brand, both null when absent from
 * input.
 */
package net.selsania.korona.pos.payment.device.nexo

import kotlinx.serialization.Serializable

@Serializable
data class PaymentInstrumentData(
    val entryMode: String,
    val maskedPAN: String? = null,
    val paymentBrand: String? = null,
)
