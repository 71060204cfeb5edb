/*
 * Serves one websocket per POS, keyed by the POS id taken from the call's session, and keeps the
 * live connections in the WebsocketPos registry. The connect handler turns away duplicate
 * connections and POSes whose coupling is still pending. It then registers a session record and
 * reinitializes the devices. Next it either asks for a cashier login or pushes the current
 * transaction, and then loops over incoming frames. Each text frame is decoded as ClientSendable
 * and handed to handlePosMessage, and failures are answered with a general-error
 * FailedActionResponse. WebsocketPos.send looks the POS up in the registry, so nothing can be sent
 * before registration, and the finally block removes the entry when the socket ends.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.websocket

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.websocket.webSocket
import io.ktor.websocket.CloseReason
import io.ktor.websocket.Frame
import io.ktor.websocket.close
import io.ktor.websocket.readText
import kotlinx.coroutines.channels.consumeEach
import kotlinx.serialization.json.Json
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toPosTransaction
import net.selsania.korona.pos.next.app.backend.utils.getActivePosProfile
import net.selsania.korona.pos.next.app.backend.utils.getPosConfiguration
import net.selsania.korona.pos.next.app.backend.utils.PosSession
import net.selsania.korona.pos.next.app.backend.utils.posSession
import net.selsania.korona.pos.next.app.backend.websocket.handlePosMessage
import net.selsania.korona.pos.next.app.logger
import net.selsania.korona.pos.next.core.data.store.dao.core.CoupledPosDao
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.manager.DeviceManager
import net.selsania.korona.pos.next.core.manager.TransactionManager
import net.selsania.korona.pos.next.model.app.message.AuthorizeCashierAction
import net.selsania.korona.pos.next.model.app.message.ClientSendable
import net.selsania.korona.pos.next.model.app.message.FailedActionResponse
import net.selsania.korona.pos.next.model.app.message.Identifier
import net.selsania.korona.pos.next.model.app.message.MissingInformation
import net.selsania.korona.pos.next.model.app.message.PosProfile
import net.selsania.korona.pos.next.model.app.message.RequestMissingInformationResponse
import net.selsania.korona.pos.next.model.app.message.TransactionUpdate
import net.selsania.korona.pos.next.model.core.MessageKey
import org.koin.java.KoinJavaComponent
import java.util.UUID
import io.ktor.server.websocket.WebSocketServerSession
import io.ktor.server.websocket.sendSerialized
import io.ktor.util.reflect.TypeInfo
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet
import kotlin.reflect.typeOf
import net.selsania.korona.pos.next.app.backend.utils.appLog
import net.selsania.korona.pos.next.app.backend.websocket.messages.updateSyncedSubscriptions
import net.selsania.korona.pos.next.app.frontend.routes.v1.configuration.models.PosConfiguration
import net.selsania.korona.pos.next.model.app.message.EventType
import net.selsania.korona.pos.next.model.app.message.ServerSendable
import net.selsania.korona.pos.next.model.app.message.SubscriptionUpdate

const val ROUTE_V1_WEBSOCKET_POS = "ws/pos"
const val ROUTE_V1_WEBSOCKET_POS_STATUS = "ws/pos/status"

/**
 * POS Websocket route.
 *
 * Establishes and maintains a websocket for each POS.
 * Once established, sends the sign-in and waits for user to initiate further action.
 */
fun Route.routeWebsocketPos() {
  get(ROUTE_V1_WEBSOCKET_POS_STATUS) { call.respond(HttpStatusCode.OK) }
  webSocket(ROUTE_V1_WEBSOCKET_POS) {
    // Without a PosSession on the call, this throws NextException before anything is registered,
    // so there is no entry to clean up.
    val posId = (
      call.posSession()
        ?: throw NextException(
          "No value was present for type ${PosSession::class.simpleName}.",
          MessageKey.GENERAL_ERROR,
        )
      ).posId
    // Returning here ends only this new handler; the connection that is already registered stays
    // untouched.
    if (WebsocketPos.getOrNull(posId) != null) {
      logger.warn("disconnecting pos {}: already connected", posId)
      return@webSocket
    }
    // TRY_AGAIN_LATER tells the client to retry; the id stays blocked until onCouplingComplete
    // removes it from the pending set.
    if (WebsocketPos.isCouplingPending(posId)) {
      logger.debug("disconnecting pos {}: coupling not complete", posId)
      close(CloseReason(CloseReason.Codes.TRY_AGAIN_LATER, "POS coupling is not complete"))
      return@webSocket
    }

    // Profile and configuration are loaded before taking the lock, so the synchronized block does
    // nothing but check and insert.
    val posProfile = getActivePosProfile(posId)
    val posConfiguration = CoupledPosDao.getPosConfiguration(posId)

    // The second check and the insert share one lock on WebsocketPos, so two connects for the same
    // POS that both pass the first check register only once; the loser gets false.
    val registered = synchronized(WebsocketPos) {
      if (WebsocketPos.getOrNull(posId) != null) {
        false
      } else {
        // cashierId starts null and subscriptions start empty; automaticPrinting and
        // activePosProfile stay null when no active profile was found.
        WebsocketPos[posId] = WebsocketPos.WebsocketPosSession(
          session = this,
          cashierId = null,
          subscriptions = emptySet(),
          automaticPrinting = posProfile?.autoReceiptPrint,
          activePosProfile = posProfile?.let { Identifier(it.id, it.name, it.number) },
          posConfiguration = posConfiguration,
        )
        true
      }
    }
    if (!registered) {
      logger.warn("disconnecting pos {}: already connected", posId)
      return@webSocket
    }
    logger.info("pos $posId connected")
    // The delegate is lazy, so the DeviceManager is resolved on first use inside the try block.
    val deviceManager by KoinJavaComponent.inject<DeviceManager>(
      DeviceManager::class.java,
      Bootstrap.posNext.qualifier,
    )
    // Every step after registration sits in this try, so the finally removes the entry on a client
    // close, an escaped exception or a failed device reinit.
    try {
      deviceManager.reInitPosDevices(posId)
      if (posConfiguration.cashierRequired) {
        WebsocketPos.requestCashierLogin(posId, posProfile)
      } else {
        val transactionManager by KoinJavaComponent.inject<TransactionManager>(
          TransactionManager::class.java,
          Bootstrap.posNext.qualifier,
        )
        // The cashierId read here is still the null set at registration, because this branch only
        // runs when no cashier login is required.
        val transaction = transactionManager
          .currentTransaction(posId, WebsocketPos[posId].cashierId)
          .toPosTransaction(posId)
        WebsocketPos.send(posId, TransactionUpdate("", transaction))
      }
      // consumeEach suspends until the incoming channel closes; per-frame exceptions are caught
      // inside the loop, so one bad message does not end the connection.
      incoming.consumeEach { frame ->
        @Suppress("TooGenericExceptionCaught")
        try {
          processFrameAsMessage(frame, Bootstrap.json, posId)
        } catch (e: Exception) {
          logger.error("pos $posId error", e)
          // If sending the error itself throws, for example because the channel is already closed,
          // the exception reaches the outer catch and ends the connection.
          sendGeneralError(posId, e)
        }
      }
    } catch (e: Exception) {
      logger.error("pos $posId closed", e)
    } finally {
      // The entry is removed by id with no check that it still belongs to this session.
      WebsocketPos.remove(posId)
      logger.info("pos $posId disconnected")
    }
  }
}

/**
 * Send a [AuthorizeCashierAction] to a POS instance.
 *
 * @receiver The POSs websocket information manager.
 * @param posId The ID of the POS to state.
 */
suspend fun WebsocketPos.requestCashierLogin(
  posId: UUID,
  posProfile: PosProfile? = null,
  pin: String? = null,
) {
  // Falls back to looking up the active profile when the caller passes none.
  val posProfile = posProfile ?: getActivePosProfile(posId)
  send(
    posId,
    RequestMissingInformationResponse(
      contextId = "",
      missingInformationAction = RequestMissingInformationResponse.AuthorizeCashierAction(
        missingInformation = buildList {
          // Example: with pin null and a password required, the list is [PIN, PASSWORD]; with a
          // pin given and no password required, the list is empty.
          if (pin == null) {
            add(
              MissingInformation(
                EnumWrapper(
                  RequestMissingInformationResponse.AuthorizeCashierAction.Information.PIN.name,
                  arrayOf(RequestMissingInformationResponse.AuthorizeCashierAction.Information.PIN),
                  RequestMissingInformationResponse.AuthorizeCashierAction.Information::class,
                ),
              ),
            )
          }
          // Comparing with true treats a missing profile or a null flag as no password required.
          if (posProfile?.cashierPasswordRequired == true) {
            add(
              MissingInformation(
                EnumWrapper(
                  RequestMissingInformationResponse.AuthorizeCashierAction.Information.PASSWORD.name,
                  arrayOf(RequestMissingInformationResponse.AuthorizeCashierAction.Information.PASSWORD),
                  RequestMissingInformationResponse.AuthorizeCashierAction.Information::class,
                ),
              ),
            )
          }
        },
        action = AuthorizeCashierAction(
          contextId = "",
          pin = pin ?: "",
        ),
      ),
      optional = true,
      prerequisites = listOf(),
    ),
  )
}

/**
 * Only text frames are processed; any other frame type is logged and dropped without a reply.
 */
private suspend fun processFrameAsMessage(frame: Frame, json: Json, posId: UUID) {
  when (frame) {
    is Frame.Text -> {
      val frameText = frame.readText()
      logger.debug("Received frame with text: $frameText")
      // Only decoding is wrapped, so exceptions from handlePosMessage propagate to the caller's
      // per-frame catch.
      val decodeResult = runCatching<ClientSendable> {
        json.decodeFromString<ClientSendable>(frameText)
      }
      decodeResult.getOrNull()?.let { message ->
        handlePosMessage(
          message = message,
          posId = posId,
        )
      } ?: run {
        // On a decode failure this holds the serialization exception, whose message becomes the
        // error's debugMessage.
        val error = decodeResult.exceptionOrNull()
        logger.error("Could not parse the message $frameText", error)
        sendGeneralError(posId, error)
      }
    }

    else -> logger.error("Received frame was of type ${frame.frameType}")
  }
}

/**
 * The failure key is always GENERAL_ERROR; debugMessage is the throwable's message, or an empty
 * string when there is none.
 */
private suspend fun sendGeneralError(posId: UUID, throwable: Throwable?) {
  WebsocketPos.send(
    posId,
    FailedActionResponse(
      failureMessageKey = EnumWrapper(
        MessageKey.GENERAL_ERROR.name,
        arrayOf(MessageKey.GENERAL_ERROR),
        MessageKey::class,
      ),
      debugMessage = throwable?.message ?: "",
      contextId = "",
    ),
  )
}

object WebsocketPos {
    /**
     * Holds one entry per connected POS; entries are replaced whole by set, addSubscription and
     * removeSubscription.
     */
    private val connections = ConcurrentHashMap<UUID, WebsocketPosSession>()
    private val pendingPosCouplings = CopyOnWriteArraySet<UUID>()

    /**
     * cashierId is the only var and can be changed in place on the stored record; the other fields
     * change only by storing a copy.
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
     * Throws IllegalArgumentException for an unregistered POS; send relies on this lookup.
     */
    operator fun get(posId: UUID) =
        connections[posId]
            ?: throw IllegalArgumentException("websocket pos $posId not found")

    fun getOrNull(posId: UUID) = connections[posId]

    /**
     * Returns a copy, so later connects and disconnects do not change the returned map.
     */
    fun getAll() = connections.toMap()

    operator fun set(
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
     * Returns true only when the id was not already pending.
     */
    fun onCouplingPending(posId: UUID): Boolean {
        return pendingPosCouplings.add(posId)
    }

    /**
     * Returns true only when the id was pending and has now been removed.
     */
    fun onCouplingComplete(posId: UUID): Boolean {
        return pendingPosCouplings.remove(posId)
    }

    suspend fun send(
        posId: UUID,
        content: ServerSendable
    ) {
        val connection = get(posId)

        // Sending on a closed outgoing channel is turned into an IllegalArgumentException instead
        // of a send attempt.
        if (connection.session.outgoing.isClosedForSend) {
            throw IllegalArgumentException("Channel for pos $posId has been closed")
        }

        // Serializing against ServerSendable rather than the concrete class makes the encoder
        // treat the value as the base type.
        connection.session.sendSerialized(
            content,
            TypeInfo(
                ServerSendable::class,
                typeOf<ServerSendable>()
            )
        )
        content.appLog(posId)

        // After each TransactionUpdate, the PLUGIN_API and PRINT_PREVIEW subscriptions are synced
        // for that update's contextId.
        if (content is TransactionUpdate) {
            updateSyncedSubscriptions(posId, content.contextId, listOf(EventType.PLUGIN_API, EventType.PRINT_PREVIEW))
        }
    }

    fun getAllSubscribed(eventType: EventType): Map<UUID, WebsocketPosSession> {
        return connections.filter { eventType in it.value.subscriptions }
    }

    suspend fun sendSubscriptionUpdateIfSubscribed(posId: UUID, content: SubscriptionUpdate) {
        val connection = connections[posId] ?: return
        // Matches on the event type's knownValue, and silently skips a POS that is not connected
        // or not subscribed.
        if (connection.subscriptions.contains(content.eventType.knownValue))
            send(posId, content)
    }

    /**
     * Stores a copy with the enlarged set; adding a type already present leaves the set unchanged,
     * and an unknown POS is ignored.
     */
    fun addSubscription(posId: UUID, subscription: EventType) {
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

    /**
     * Only closes the socket; the registry entry is removed by the route's finally once its
     * handler exits.
     */
    suspend fun close(
        posId: UUID,
        reason: CloseReason = CloseReason(CloseReason.Codes.NORMAL, "")
    ) {
        connections[posId]?.session?.close(reason)
    }

    suspend fun closeAll(
        reason: CloseReason = CloseReason(CloseReason.Codes.NORMAL, "")
    ) {
        // Iterates the live key set, which close does not shrink, because removal happens later in
        // each route handler.
        connections.keys.forEach { posId ->
            close(posId, reason)
        }
    }
}
