/*
 * Keeps a process-wide registry of POS websocket sessions keyed by POS id, plus a set of POS ids
 * with a coupling in progress. Callers register a session with set and then address it by id.
 * Sending serializes content as ServerSendable, logs it, and after a transaction update also
 * refreshes synced subscriptions. Subscription changes replace the whole registry entry with a
 * copy. Closing a session leaves its entry registered until remove is called.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.websocket

import io.ktor.server.websocket.WebSocketServerSession
import io.ktor.server.websocket.sendSerialized
import io.ktor.util.reflect.TypeInfo
import io.ktor.websocket.CloseReason
import io.ktor.websocket.close
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet
import kotlin.reflect.typeOf
import net.selsania.korona.pos.next.app.backend.utils.appLog
import net.selsania.korona.pos.next.app.backend.websocket.messages.updateSyncedSubscriptions
import net.selsania.korona.pos.next.app.frontend.routes.v1.configuration.models.PosConfiguration
import net.selsania.korona.pos.next.model.app.message.EventType
import net.selsania.korona.pos.next.model.app.message.Identifier
import net.selsania.korona.pos.next.model.app.message.ServerSendable
import net.selsania.korona.pos.next.model.app.message.SubscriptionUpdate
import net.selsania.korona.pos.next.model.app.message.TransactionUpdate

object WebsocketPos {
    private val connections = ConcurrentHashMap<UUID, WebsocketPosSession>()
    /**
     * A POS id stays in this set from onCouplingPending until onCouplingComplete.
     */
    private val pendingPosCouplings = CopyOnWriteArraySet<UUID>()

    /**
     * Subscriptions is an immutable set, so it changes only through addSubscription and
     * removeSubscription, which store a new copy; cashierId can be reassigned on the stored
     * instance.
     */
    data class WebsocketPosSession(
        val session: WebSocketServerSession,
        var cashierId: UUID?,
        val subscriptions: Set<EventType>,
        val automaticPrinting: Boolean?,
        val activePosProfile: Identifier?,
        val posConfiguration: PosConfiguration
    )

    /**
     * Throws instead of returning null, so send fails fast for an unknown POS.
     */
    fun get(posId: UUID) =
        connections[posId]
            ?: throw IllegalArgumentException("websocket pos $posId not found")

    fun getOrNull(posId: UUID) = connections[posId]

    /**
     * Returns a snapshot copy, so later registrations do not change what the caller iterates.
     */
    fun getAll() = connections.toMap()

    fun set(
        posId: UUID,
        session: WebsocketPosSession
    ) {
        connections[posId] = session
    }

    fun remove(posId: UUID) {
        connections.remove(posId)
    }

    fun isCouplingPending(posId: UUID): Boolean {
        return posId in pendingPosCouplings
    }

    /**
     * Returns false when the id is already pending, which lets callers detect a second coupling
     * attempt.
     */
    fun onCouplingPending(posId: UUID): Boolean {
        return pendingPosCouplings.add(posId)
    }

    fun onCouplingComplete(posId: UUID): Boolean {
        return pendingPosCouplings.remove(posId)
    }

    suspend fun send(
        posId: UUID,
        content: ServerSendable
    ) {
        val connection = get(posId)

        // A closed outgoing channel raises here rather than when the frame is sent.
        if (connection.session.outgoing.isClosedForSend) {
            throw IllegalArgumentException("Channel for pos $posId has been closed")
        }

        // Passing ServerSendable as the type info serializes against the base type rather than the
        // runtime subclass.
        connection.session.sendSerialized(
            content,
            TypeInfo(
                ServerSendable::class,
                typeOf<ServerSendable>()
            )
        )
        appLog(content, posId)

        if (content is TransactionUpdate) {
            updateSyncedSubscriptions(posId, content.contextId, listOf(EventType.PLUGIN_API, EventType.PRINT_PREVIEW))
        }
    }

    fun getAllSubscribed(eventType: EventType): Map<UUID, WebsocketPosSession> {
        return connections.filter { eventType in it.value.subscriptions }
    }

    suspend fun sendSubscriptionUpdateIfSubscribed(posId: UUID, content: SubscriptionUpdate) {
        // Unlike send, an unknown POS is skipped silently.
        val connection = connections[posId] ?: return
        // The update is sent only when its event type is one the session subscribed to.
        if (connection.subscriptions.contains(content.eventType.knownValue))
            send(posId, content)
    }

    fun addSubscription(posId: UUID, subscription: EventType) {
        // Does nothing when the POS is not connected; adding a subscription that is already
        // present leaves the set unchanged.
        connections[posId]?.let { connection ->
            connections[posId] =
                connection.copy(subscriptions = connection.subscriptions + subscription)
        }
    }

    fun removeSubscription(posId: UUID, subscription: EventType) {
        connections[posId]?.let { connection ->
            connections[posId] =
                connection.copy(subscriptions = connection.subscriptions - subscription)
        }
    }

    suspend fun close(
        posId: UUID,
        reason: CloseReason = CloseReason(CloseReason.Codes.NORMAL, "")
    ) {
        // Only closes the session; the entry stays in connections.
        connections[posId]?.session?.close(reason)
    }

    suspend fun closeAll(
        reason: CloseReason = CloseReason(CloseReason.Codes.NORMAL, "")
    ) {
        connections.keys.forEach { posId ->
            close(posId, reason)
        }
    }
}
