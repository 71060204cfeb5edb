/*
 * Tests PosNextWebsocket against a websocket route hosted by Ktor's testApplication at
 * PosNextWebsocket.WEBSOCKET_PATH. withServer lets each test script the server side through serve,
 * and turns every client callback into a CompletableDeferred in Results. check then awaits those
 * results within ten seconds. The first test covers the bearer header, the subscription requests,
 * skipping an unknown frame, delivery of a message, a reply action and the decoupling close. The
 * second maps close reasons to the configuration-error and connection-lost callbacks.
 */
package net.selsania.korona.pos.next.sharedPos.websocket

import androidx.compose.runtime.mutableStateOf
import io.ktor.client.plugins.websocket.WebSockets as ClientWebSockets
import io.ktor.http.HttpHeaders
import io.ktor.server.routing.routing
import io.ktor.server.testing.testApplication
import io.ktor.server.websocket.WebSockets
import io.ktor.server.websocket.webSocket
import io.ktor.websocket.CloseReason
import io.ktor.websocket.Frame
import io.ktor.websocket.close
import io.ktor.websocket.readText
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeout
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.model.app.message.ClientSendable
import net.selsania.korona.pos.next.model.app.message.CloseReasonMessage
import net.selsania.korona.pos.next.model.app.message.EventType
import net.selsania.korona.pos.next.model.app.message.FailedActionResponse
import net.selsania.korona.pos.next.model.app.message.FinishPosTransactionAction
import net.selsania.korona.pos.next.model.app.message.ServerSendable
import net.selsania.korona.pos.next.model.app.message.SubscriptionRequest
import net.selsania.korona.pos.next.model.core.MessageKey
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs

class PosNextWebsocketTest {
    private val failure = FailedActionResponse(
        failureMessageKey = EnumWrapper(MessageKey.GENERAL_ERROR.name, arrayOf(MessageKey.GENERAL_ERROR), MessageKey::class),
        debugMessage = "boom",
        contextId = "c1",
    )

    /**
     * Runs a server that answers the till's websocket with [serve] and connects a PosNextWebsocket
     * to it; [check] gets the callbacks' results.
     */
    private fun withServer(
        serve: suspend io.ktor.server.websocket.DefaultWebSocketServerSession.() -> Unit,
        check: suspend (Results) -> Unit,
    ) = testApplication {
        install(WebSockets)
        // The path comes from the class under test, so the route and the client cannot drift
        // apart.
        routing { webSocket(PosNextWebsocket.WEBSOCKET_PATH) { serve() } }
        val results = Results()
        // The client comes from createClient, so it talks to the in-process application. The token
        // "secret" must arrive as "Bearer secret".
        val websocket = PosNextWebsocket("localhost:80", "secret", createClient { install(ClientWebSockets) })
        // onMessage answers each message with FinishPosTransactionAction("c2"), and the send
        // callback completes sent. CompletableDeferred ignores later completions, so repeated
        // callbacks do not fail.
        websocket.connect(
            isClientPrint = mutableStateOf(false),
            onConnectionLost = { results.lost.complete(Unit) },
            onConnectionWon = { results.won.complete(Unit) },
            onConfigurationError = { results.configurationError.complete(Unit) },
            onPosUserDeleted = { results.deleted.complete(Unit) },
            onMessage = { message ->
                results.message.complete(message)
                websocket.send(FinishPosTransactionAction("c2")) { results.sent.complete(Unit) }
            },
        )
        // Without the timeout, a callback that never fires would hang the test instead of failing
        // it.
        withTimeout(10_000) { check(results) }
        websocket.close()
    }

    class Results {
        val won = CompletableDeferred<Unit>()
        val lost = CompletableDeferred<Unit>()
        val configurationError = CompletableDeferred<Unit>()
        val deleted = CompletableDeferred<Unit>()
        val message = CompletableDeferred<ServerSendable>()
        val sent = CompletableDeferred<Unit>()
    }

    @Test
    fun `server messages reach the handler, actions reach the server, decoupling ends the connection`() {
        // These deferreds carry values out of the server session, whose code runs apart from
        // check.
        val authorization = CompletableDeferred<String?>()
        val action = CompletableDeferred<ClientSendable>()
        val subscribed = CompletableDeferred<List<EventType?>>()
        withServer(serve = {
            authorization.complete(call.request.headers[HttpHeaders.Authorization])
            // The till first subscribes to the events, print requests only if it prints itself.
            subscribed.complete((1 until EventType.entries.size).map {
                // The loop reads EventType.entries.size minus one frames, one subscription each.
                // With isClientPrint false, PRINT_REQUEST is the entry that is expected to be left
                // out.
                val frame = incoming.receive() as Frame.Text
                val request = posNextWebsocketJson.decodeFromString(ClientSendable.serializer(), frame.readText())
                // assertIs fails on any other message type, and it casts the request so eventType
                // can be read.
                assertIs<SubscriptionRequest>(request).eventType.knownValue
            })
            // A frame that is no server message is skipped; the next one still arrives.
            send(Frame.Text("""{"type":"NoSuchMessage"}"""))
            send(Frame.Text(posNextWebsocketJson.encodeToString(ServerSendable.serializer(), failure)))
            val frame = incoming.receive() as Frame.Text
            action.complete(posNextWebsocketJson.decodeFromString(ClientSendable.serializer(), frame.readText()))
            close(CloseReason(CloseReason.Codes.NORMAL, CloseReasonMessage.POS_DECOUPLED.name))
        }) { results ->
            results.won.await()
            assertEquals("Bearer secret", authorization.await())
            // List equality also checks the order of the subscriptions.
            assertEquals(EventType.entries - EventType.PRINT_REQUEST, subscribed.await())
            val message = assertIs<FailedActionResponse>(results.message.await())
            assertEquals(MessageKey.GENERAL_ERROR, message.failureMessageKey.knownValue)
            assertEquals("boom", message.debugMessage)
            assertEquals(FinishPosTransactionAction("c2"), action.await())
            results.sent.await()
            // Closing with POS_DECOUPLED must reach onPosUserDeleted.
            results.deleted.await()
        }
    }

    @Test
    fun `an incomplete coupling is a configuration error and a plain close a lost connection`() {
        // The count tells sessions apart. The second branch runs only if the websocket connects
        // again after the first close.
        var connections = 0
        withServer(serve = {
            connections++
            if (connections == 1) close(CloseReason(CloseReason.Codes.TRY_AGAIN_LATER, "POS coupling is not complete"))
            else close(CloseReason(CloseReason.Codes.NORMAL, CloseReasonMessage.SERVER_SHUTDOWN.name))
        }) { results ->
            results.configurationError.await()
            // A NORMAL close with SERVER_SHUTDOWN must reach onConnectionLost.
            results.lost.await()
        }
    }
}
