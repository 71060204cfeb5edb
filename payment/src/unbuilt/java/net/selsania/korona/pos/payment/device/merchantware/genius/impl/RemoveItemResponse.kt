package net.selsania.korona.pos.payment.device.merchantware.genius.impl

import jakarta.ws.rs.client.Invocation

import net.selsania.korona.pos.payment.device.merchantware.genius.OrderItemResult

/**
 * Sends the prepared remove request and reads the resulting [OrderItemResult].
 */
internal class RemoveItemResponse internal constructor(private val request: Invocation.Builder) {
    /**
     * Each call sends a new GET; a non-success status throws instead of returning a result.
     */
    operator fun invoke(): OrderItemResult = request.get(OrderItemResult::class.java)
}
