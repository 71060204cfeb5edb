/*
 * Runs a local server on the POS that customer display clients connect to. A registry object
 * tracks open websocket sessions, and a composable starts two one-time tasks: a probe for the
 * machine's own address and an embedded CIO server. Clients authenticate with a bearer token
 * checked against the registry's token. Each websocket connection is registered under a fresh
 * UUID, sent the current transaction snapshot at once, and removed when its incoming channel ends;
 * later updates go through sendToAll. The image route fetches master-data images from the backend
 * with the POS HTTP client and returns them.
 */
package net.selsania.korona.pos.next.posClient.websocket.customerdisplay

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.snapshots.SnapshotStateMap
import io.github.aakira.napier.Napier
import io.ktor.client.request.get
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsBytes
import io.ktor.http.HttpStatusCode
import io.ktor.network.selector.ActorSelectorManager
import io.ktor.network.sockets.InetSocketAddress
import io.ktor.network.sockets.aSocket
import io.ktor.serialization.kotlinx.KotlinxWebsocketSerializationConverter
import io.ktor.server.application.install
import io.ktor.server.auth.Authentication
import io.ktor.server.auth.UserIdPrincipal
import io.ktor.server.auth.authenticate
import io.ktor.server.auth.bearer
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import io.ktor.server.plugins.origin
import io.ktor.server.response.respond
import io.ktor.server.response.respondBytes
import io.ktor.server.routing.get
import io.ktor.server.routing.routing
import io.ktor.server.websocket.WebSocketServerSession
import io.ktor.server.websocket.WebSockets
import io.ktor.server.websocket.sendSerialized
import io.ktor.server.websocket.webSocket
import io.ktor.websocket.WebSocketDeflateExtension
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import kotlinx.uuid.UUID
import kotlinx.uuid.generateUUID
import kotlinx.uuid.toUUIDOrNull
import net.selsania.korona.pos.next.posClient.PosUI
import net.selsania.korona.pos.next.posClient.utils.customerDisplayState
import net.selsania.korona.pos.next.posClient.utils.showSnackbar
import net.selsania.korona.pos.next.shared.theme.AppTheme
import net.selsania.korona.pos.next.sharedPos.websocket.posNextWebsocketJson

object WebsocketCustomerDisplay {
    /**
     * A snapshot state map, so Compose code reading it recomposes when displays connect or
     * disconnect. Entries are added by set and removed by remove.
     */
    val connections: SnapshotStateMap<UUID, CustomerDisplaySession> = mutableStateMapOf()
    /**
     * Holds "host:port" as worked out by the route probe, or null if the probe or server start
     * failed.
     */
    var ipAddress: String? = null
    /**
     * While this is null, the authenticate block returns null for every credential, so all
     * protected routes reject requests.
     */
    var token: String? = null

    fun get(id: UUID): CustomerDisplaySession? {
        return connections[id]
    }

    /**
     * Returns a copy, so a caller iterating it while sends suspend is unaffected by concurrent set
     * or remove calls.
     */
    fun getAll(): Map<UUID, CustomerDisplaySession> {
        return connections.toMap()
    }

    fun set(
        id: UUID,
        session: WebSocketServerSession,
        ip: String,
        posUI: PosUI
    ) {
        // Overwrites any entry with the same id and records the current instant alongside the
        // session and remote address.
        connections[id] = CustomerDisplaySession(session, ip, Clock.System.now())

        posUI.showSnackbar(posUI.lyricist.strings.customerDisplayStatus(true))
    }

    fun remove(
        id: UUID,
        posUI: PosUI
    ) {
        // Removing an id that is absent leaves the map unchanged, but the disconnect snackbar is
        // still shown.
        connections.remove(id)
        Napier.i("customer display $id disconnected")
        posUI.showSnackbar(posUI.lyricist.strings.customerDisplayStatus(false))
    }

    suspend fun sendToAll(
        content: CustomerDisplayTransaction
    ) {
        // Sends one display at a time over a snapshot of the ids. A failure for one id is logged
        // inside send and does not stop the rest.
        getAll().forEach { (id, _) ->
            send(id, content)
        }
    }

    suspend fun send(
        id: UUID,
        content: CustomerDisplayTransaction
    ) {
        // A missing id, a closed channel and serialization errors are all caught and logged here,
        // so callers never see an exception from this method.
        try {
            val connection = connections[id]
                ?: throw IllegalArgumentException("no connection for customer display $id registered")

            // Checked before sending so a closed session produces a specific log message instead
            // of a failure from the send itself.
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

private const val CUSTOMER_DISPLAY_BEARER_AUTH = "customer-display-bearer-auth"

@Composable
fun StartCustomerDisplayServer(posUI: PosUI, appTheme: MutableState<AppTheme>) {
    // Fixed listening port, also appended to the probed address stored in ipAddress.
    val port = 49696

    LaunchedEffect(Unit) {
        launch(Dispatchers.IO) {
            try {
                // Connecting a UDP socket sends nothing; it only reveals the local address used for outgoing traffic.
                // The system property pos.customerDisplay.routeProbeHost replaces the public probe address.
                ActorSelectorManager(Dispatchers.IO).use { selectorManager ->
                    val probeHost = System.getProperty("pos.customerDisplay.routeProbeHost", "8.8.8.8")
                    aSocket(selectorManager).udp().connect(InetSocketAddress(probeHost, 12345)).use { socket ->
                        WebsocketCustomerDisplay.ipAddress =
                            "${socket.localAddress.toString().removePrefix("/").substringBeforeLast(':')}:$port"
                    }
                }
            } catch (ex: Exception) {
                // On failure ipAddress keeps its previous value, which is null unless an earlier
                // probe set it.
                Napier.e(message = "error checking own ip address", throwable = ex)
            }
        }
    }

    LaunchedEffect(Unit) {
        // The server runs in a new scope rather than the LaunchedEffect's own scope, so leaving
        // the composition does not cancel it. The handler clears ipAddress so it does not point at
        // a server that failed to start.
        CoroutineScope(Dispatchers.IO).launch(CoroutineExceptionHandler { _, t ->
            WebsocketCustomerDisplay.ipAddress = null
            Napier.e("error starting customer display server", t)
        }) {
            // start(false) returns without blocking the coroutine.
            embeddedServer(CIO, port) {
                install(Authentication) {
                    bearer(CUSTOMER_DISPLAY_BEARER_AUTH) {
                        realm = "Access to the customer display websocket"
                        // The sent token must equal the stored token exactly. Returning null here
                        // rejects the request.
                        authenticate { tokenCredential ->
                            WebsocketCustomerDisplay.token?.let { token ->
                                if (tokenCredential.token == token) {
                                    UserIdPrincipal("customer_display")
                                } else {
                                    null
                                }
                            }
                        }
                    }
                }

                install(WebSockets) {
                    // Pings clients every 60,000 ms.
                    pingPeriodMillis = 1.toDuration(DurationUnit.MINUTES).inWholeMilliseconds
                    // sendSerialized in send encodes each CustomerDisplayTransaction through this
                    // converter with the shared posNextWebsocketJson configuration.
                    contentConverter = KotlinxWebsocketSerializationConverter(posNextWebsocketJson)
                    extensions {
                        install(WebSocketDeflateExtension)
                    }
                }
                routing {
                    authenticate(CUSTOMER_DISPLAY_BEARER_AUTH) {
                        get("image/{id}/static") {
                            // The request is proxied only when the path id parses as a UUID.
                            call.parameters["id"]?.toUUIDOrNull()?.let {
                                val posNextHttpClient =
                                    posUI.posNextAppApiClient.value?.httpClient!!
                                val url =
                                    "${posUI.posNextBaseUrl.value}/pos-next/v1/master-data/image/${it}/static"
                                val response: HttpResponse = posNextHttpClient.get(url)
                                // Returns the backend's bytes and status code unchanged.
                                call.respondBytes(response.bodyAsBytes(), status = response.status)
                            }
                        }
                        get("status") {
                            // Because this route sits inside the authenticate block, an OK
                            // response confirms both that the server is reachable and that the
                            // token is valid.
                            call.respond(HttpStatusCode.OK)
                        }

                        webSocket(path = "customer-display") {
                            // A new id is generated for every connection, so a reconnecting
                            // display gets a separate registry entry.
                            val clientId = UUID.generateUUID()
                            Napier.i("incoming connection customer display: $clientId")
                            val clientRemoteAddress = call.request.origin.remoteAddress
                            // Registration has to happen before the initial send, because send
                            // looks the session up by this id.
                            WebsocketCustomerDisplay.set(
                                posUI = posUI,
                                id = clientId,
                                session = this,
                                ip = clientRemoteAddress
                            )
                            // The display gets the current transaction, language, theme,
                            // configuration and display state right away instead of waiting for
                            // the next sendToAll.
                            WebsocketCustomerDisplay.send(
                                clientId, CustomerDisplayTransaction(
                                    transaction = posUI.transaction.value,
                                    languageTag = posUI.lyricist.languageTag,
                                    theme = appTheme.value,
                                    configuration = (posUI.posConfiguration.value)?.posCustomerDisplayConfiguration,
                                    state = posUI.transaction.value.customerDisplayState()
                                )
                            )
                            try {
                                // Incoming frames are ignored; this only keeps the session open until it closes
                                incoming.consumeEach { }
                            } catch (ex: Exception) {
                                Napier.e("", ex)
                            } finally {
                                // Runs whether the session closed normally or with an error, so
                                // the registry entry is always removed.
                                WebsocketCustomerDisplay.remove(clientId, posUI)
                            }
                        }
                    }
                }
            }.start(false)
        }
    }
}
