/*
 * Serializable transaction wrapper whose single field is an AmountsReq value.
 */
package net.selsania.korona.pos.payment.device.nexo

import kotlinx.serialization.Serializable

@Serializable
data class PaymentTransaction(
    val amountsReq: AmountsReq,
)
