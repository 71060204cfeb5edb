package net.selsania.korona.pos.next.posClient.websocket.customerdisplay

import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.snapshots.SnapshotStateMap

import io.github.aakira.napier.Napier
import io.ktor.server.websocket.WebSocketServerSession
import io.ktor.server.websocket.sendSerialized

import kotlinx.datetime.Clock
import kotlinx.uuid.UUID

import net.selsania.korona.pos.next.posClient.PosUI
import net.selsania.korona.pos.next.posClient.utils.showSnackbar

object WebsocketCustomerDisplay {
    /**
     * Compose state map, so observing UI recomposes on connect and disconnect.
     */
    val connections: SnapshotStateMap<UUID, CustomerDisplaySession> = mutableStateMapOf()
    var ipAddress: String? = null
    var token: String? = null

    fun get(id: UUID): CustomerDisplaySession? {
        return connections[id]
    }

    fun getAll(): Map<UUID, CustomerDisplaySession> {
        return connections.toMap()
    }

    fun set(
        id: UUID,
        session: WebSocketServerSession,
        ip: String,
        posUI: PosUI
    ) {
        // A reused id replaces the earlier session and its connect time.
        connections[id] = CustomerDisplaySession(session, ip, Clock.System.now())

        posUI.showSnackbar(posUI.lyricist.strings.customerDisplayStatus(true))
    }

    fun remove(
        id: UUID,
        posUI: PosUI
    ) {
        connections.remove(id)
        Napier.i("customer display $id disconnected")
        posUI.showSnackbar(posUI.lyricist.strings.customerDisplayStatus(false))
    }

    suspend fun sendToAll(
        content: CustomerDisplayTransaction
    ) {
        // Iterates over a copy, so a display removed mid-loop does not disturb iteration; sends
        // run one after another, so a slow display delays the rest.
        getAll().forEach { (id, _) ->
            send(id, content)
        }
    }

    suspend fun send(
        id: UUID,
        content: CustomerDisplayTransaction
    ) {
        try {
            val connection = connections[id]
                ?: throw IllegalArgumentException("no connection for customer display $id registered")

            if (connection.session.outgoing.isClosedForSend) {
                throw IllegalArgumentException("channel for customer display $id has been closed")
            }

            connection.session.sendSerialized(content)
            Napier.i("sending ${content::class.simpleName} to customer display $id")
            Napier.d( "content: $content")
        } catch (e: Exception) {
            Napier.e("error while sending to customer display $id", e)
        }
    }
}
