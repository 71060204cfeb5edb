package net.selsania.korona.pos.next.sharedPos.websocket

import androidx.compose.runtime.MutableState
import io.github.aakira.napier.Napier
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import io.ktor.client.plugins.websocket.WebSockets
import io.ktor.client.plugins.websocket.webSocket
import io.ktor.client.request.bearerAuth
import io.ktor.client.plugins.websocket.WebSocketException
import io.ktor.http.HttpMethod
import io.ktor.websocket.CloseReason
import io.ktor.websocket.Frame
import io.ktor.websocket.readText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import net.selsania.korona.pos.next.EnumWrapper.Companion.wrap
import net.selsania.korona.pos.next.model.app.message.ClientSendable
import net.selsania.korona.pos.next.model.app.message.CloseReasonMessage
import net.selsania.korona.pos.next.model.app.message.EventType
import net.selsania.korona.pos.next.model.app.message.ServerSendable
import net.selsania.korona.pos.next.model.app.message.SubscriptionRequest
import net.selsania.korona.pos.next.model.app.message.serialize.posNextSerializersModule

/**
 * The JSON of the POS websocket, configured like the server's: messages carry their type, fields
 * with default values are written, unknown fields are skipped.
 */
val posNextWebsocketJson: Json = Json {
    encodeDefaults = true
    ignoreUnknownKeys = true
    serializersModule = posNextSerializersModule
}

/**
 * A till's websocket to the server's `pos-next/v1/ws/pos`, authorised with the token from
 * `POST v1/auth`. [connect] keeps the connection up, reconnecting after [RECONNECT_DELAY_MILLIS]
 * until the server reports that the POS is no longer coupled or the caller cancels the scope that
 * it is handed.
 */
class PosNextWebsocket(
    val posServerAddress: String,
    private val token: String,
    private val client: HttpClient = HttpClient(CIO) { install(WebSockets) },
) {
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private var session: DefaultClientWebSocketSession? = null

    /**
     * Set by the caller; tells whether this client prints the receipts itself.
     */
    var isClientPrint: MutableState<Boolean>? = null
        private set

    fun connect(
        isClientPrint: MutableState<Boolean>,
        onSuspendCoroutineScope: (CoroutineScope) -> Unit = {},
        onConnectionLost: () -> Unit = {},
        onConnectionWon: () -> Unit = {},
        onConfigurationError: () -> Unit = {},
        onPosUserDeleted: () -> Unit = {},
        onMessage: suspend (ServerSendable) -> Unit,
    ) {
        this.isClientPrint = isClientPrint
        onSuspendCoroutineScope(scope)
        scope.launch {
            while (isActive) {
                val closeReason = try {
                    openSession(onConnectionWon, onMessage)
                } catch (e: WebSocketException) {
                    // The handshake was refused: the server knows this token no longer.
                    Napier.e("pos websocket refused", e)
                    onPosUserDeleted()
                    return@launch
                } catch (e: Exception) {
                    // cancelled by its owner (a reset or a new connection): no connection was lost
                    ensureActive()
                    Napier.w("pos websocket failed: ${e.message}")
                    null
                }
                session = null
                when {
                    closeReason?.message == CloseReasonMessage.POS_DECOUPLED.name -> {
                        onPosUserDeleted()
                        return@launch
                    }
                    closeReason?.knownReason == CloseReason.Codes.TRY_AGAIN_LATER -> onConfigurationError()
                    else -> onConnectionLost()
                }
                delay(RECONNECT_DELAY_MILLIS)
            }
        }
    }

    /**
     * Runs one connection to its end and returns the reason the server gave for closing it.
     */
    private suspend fun openSession(
        onConnectionWon: () -> Unit,
        onMessage: suspend (ServerSendable) -> Unit,
    ): CloseReason? {
        var closeReason: CloseReason? = null
        client.webSocket(
            method = HttpMethod.Get,
            host = posServerAddress.substringBefore(':'),
            port = posServerAddress.substringAfter(':', "80").toInt(),
            path = WEBSOCKET_PATH,
            request = { bearerAuth(token) },
        ) {
            session = this
            onConnectionWon()
            // The server sends its events only to tills that asked for them: all of them, print
            // requests only when this client prints the receipts itself. A server that closes at
            // once leaves them unsent and its close reason is read below.
            runCatching {
                EventType.entries.filter { it != EventType.PRINT_REQUEST || isClientPrint?.value == true }.forEach {
                    val request = SubscriptionRequest("internal", it.wrap(), SubscriptionRequest.ActionType.SUBSCRIBE.wrap())
                    send(Frame.Text(posNextWebsocketJson.encodeToString(ClientSendable.serializer(), request)))
                }
            }
            for (frame in incoming) {
                if (frame is Frame.Text) receive(frame.readText(), onMessage)
            }
            closeReason = this.closeReason.await()
        }
        return closeReason
    }

    /**
     * Sends an action to the server and calls [afterSend] once it is written. Without a connection
     * nothing is sent and [afterSend] is not called.
     */
    fun send(action: ClientSendable, afterSend: () -> Unit = {}) {
        val current = session
        if (current == null) {
            Napier.w("pos websocket not connected, ${action::class.simpleName} not sent")
            return
        }
        scope.launch {
            current.send(Frame.Text(posNextWebsocketJson.encodeToString(ClientSendable.serializer(), action)))
            afterSend()
        }
    }

    /**
     * Ends the connection for good.
     */
    fun close() {
        scope.cancel()
        client.close()
    }

    companion object {
        const val WEBSOCKET_PATH = "/pos-next/v1/ws/pos"
        const val RECONNECT_DELAY_MILLIS = 3000L

        /**
         * Decodes one text frame; a frame that is no known server message is logged and skipped.
         */
        internal suspend fun receive(text: String, onMessage: suspend (ServerSendable) -> Unit) {
            val message = try {
                posNextWebsocketJson.decodeFromString(ServerSendable.serializer(), text)
            } catch (e: IllegalArgumentException) {
                Napier.e("could not read server message: $text", e)
                return
            }
            onMessage(message)
        }
    }
}
