/*
 * Types a total-update reply; it adds no fields beyond BasicResult.
 */
package net.selsania.korona.pos.payment.device.merchantware.genius

import kotlinx.serialization.Serializable

@Serializable
class UpdateTotalResult : BasicResult()
