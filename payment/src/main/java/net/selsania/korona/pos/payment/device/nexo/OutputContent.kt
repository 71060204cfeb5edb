/*
 * Serializable holder pairing an output format, defaulting to "Text", with an OutputText value.
 */
package net.selsania.korona.pos.payment.device.nexo

import kotlinx.serialization.Serializable

@Serializable
data class OutputContent(
    val outputFormat: String = "Text",
    val outputText: OutputText
)
