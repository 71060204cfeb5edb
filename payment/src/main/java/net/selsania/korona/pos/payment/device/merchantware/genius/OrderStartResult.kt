/*
 * Serializable result of an order start call, adding nothing to BasicResult.
 */
package net.selsania.korona.pos.payment.device.merchantware.genius

import kotlinx.serialization.Serializable

@Serializable
class OrderStartResult : BasicResult()
