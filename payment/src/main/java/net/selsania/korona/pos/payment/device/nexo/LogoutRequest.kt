/*
 * Declares a serializable logout request message that has no properties, so it encodes with no
 * fields.
 */
package net.selsania.korona.pos.payment.device.nexo

import kotlinx.serialization.Serializable

@Serializable
class LogoutRequest
