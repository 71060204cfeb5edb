/*
 * Serializable payload pairing a DisplayOutput with a response-required flag that is false unless
 * set.
 */
package net.selsania.korona.pos.payment.device.nexo

import kotlinx.serialization.Serializable

@Serializable
data class DisplayRequest(val displayOutput: DisplayOutput, val responseRequiredFlag: Boolean = false)
