/*
 * Serializable request with no fields, so building one needs no arguments.
 */
package net.selsania.korona.pos.payment.device.nexo

import kotlinx.serialization.Serializable

@Serializable
class ResetTerminalRequest()
