/*
 * Declares a serializable subclass of BasicResult that adds no members of its own.
 */
package net.selsania.korona.pos.payment.device.merchantware.genius

import kotlinx.serialization.Serializable

@Serializable
class UpdateTotalResult: BasicResult()
