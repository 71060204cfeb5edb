/*
 * Serializable pairing of output content with a target device name, which defaults to
 * CashierDisplay when not supplied.
 */
package net.selsania.korona.pos.payment.device.nexo

import kotlinx.serialization.Serializable

@Serializable
data class DisplayOutput(
    val device: String = "CashierDisplay",
    val outputContent: OutputContent
)
