/*
 * Serializable wrapper holding a list of strings.
 */
package net.selsania.korona.pos.payment.device.nexo

import kotlinx.serialization.Serializable

@Serializable
data class OutputText(val text: List<String>)
