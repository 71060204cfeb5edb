/*
 * Holds one customer display connection: its Ktor WebSocket session, client IP and creation
 * instant.
 */
package net.selsania.korona.pos.next.posClient.websocket.customerdisplay

import io.ktor.server.websocket.WebSocketServerSession
import kotlinx.datetime.Instant

data class CustomerDisplaySession(
    val session: WebSocketServerSession,
    val ip: String,
    val created: Instant
)
