/*
 * Result returned by Genius.cancel, holding only the inherited message and status fields.
 */
package net.selsania.korona.pos.payment.device.merchantware.genius

import kotlinx.serialization.Serializable

@Serializable
class CancelResult : BasicResult()
