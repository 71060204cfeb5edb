/*
 * Sends a GET through the prepared JAX-RS request builder and reads the response body as an
 * OrderItemResult.
 */
package net.selsania.korona.pos.payment.device.merchantware.genius.impl

import jakarta.ws.rs.client.Invocation
import net.selsania.korona.pos.payment.device.merchantware.genius.OrderItemResult

suspend fun Invocation.Builder.removeItemResponse(): OrderItemResult {
    return get(OrderItemResult::class.java)
}
