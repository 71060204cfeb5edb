/*
 * Runs the full POS view against a local websocket server. On each connection, the server sends
 * one request whose main action switches the transaction to PAYMENT. That request has one
 * prerequisite: a cashier authorization that is missing a PIN. The test types a PIN into the Pin
 * view and clicks Login. The server must then receive the AuthorizeCashierAction with that PIN
 * first, and the SwitchPosTransactionStateAction second. Settings in a temporary directory point
 * the view at the local port, so it connects without further steps.
 */
package net.selsania.korona.pos.next.posClient.websocket.messages

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import cafe.adriel.lyricist.Lyricist
import cafe.adriel.lyricist.Strings
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import io.ktor.server.routing.routing
import io.ktor.server.websocket.WebSockets
import io.ktor.server.websocket.webSocket
import io.ktor.websocket.Frame
import io.ktor.websocket.readText
import java.net.ServerSocket
import java.nio.file.Path
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import net.selsania.korona.pos.next.EnumWrapper.Companion.wrap
import net.selsania.korona.pos.next.model.app.message.AuthorizeCashierAction
import net.selsania.korona.pos.next.model.app.message.ClientSendable
import net.selsania.korona.pos.next.model.app.message.MissingInformation
import net.selsania.korona.pos.next.model.app.message.PosTransaction
import net.selsania.korona.pos.next.model.app.message.RequestMissingInformationResponse
import net.selsania.korona.pos.next.model.app.message.ServerSendable
import net.selsania.korona.pos.next.model.app.message.SubscriptionRequest
import net.selsania.korona.pos.next.model.app.message.SwitchPosTransactionStateAction
import net.selsania.korona.pos.next.posClient.PosUI
import net.selsania.korona.pos.next.posClient.store.PosStore
import net.selsania.korona.pos.next.posClient.store.Settings
import net.selsania.korona.pos.next.posClient.views.posView.PosView
import net.selsania.korona.pos.next.sharedPos.websocket.PosNextWebsocket
import net.selsania.korona.pos.next.sharedPos.websocket.posNextWebsocketJson
import org.junit.jupiter.api.io.TempDir

/**
 * A server's request for missing information, answered on the till's screens; a small websocket
 * server on this machine stands in for the server, sends the request and records the answers.
 */
@OptIn(ExperimentalTestApi::class)
class RequestMissingInformationResponseTest {
    /**
     * JUnit gives each test a fresh directory for the PosStore.
     */
    @TempDir
    lateinit var dir: Path

    /**
     * It is unbounded and keeps the order of arrival, so the order of receive() calls matches the
     * order in which the client sent the messages.
     */
    private val received = Channel<ClientSendable>(Channel.UNLIMITED)
    /**
     * The operating system picks a free port, which the stored settings and the server then share.
     */
    private val port = ServerSocket(0).use { it.localPort }

    // The action needs a cashier first, so the cashier's PIN comes as its prerequisite.
    private val request = RequestMissingInformationResponse(
        contextId = "c1",
        missingInformationAction = RequestMissingInformationResponse.SwitchPosTransactionStateAction(
            SwitchPosTransactionStateAction("c1", PosTransaction.TransactionState.PAYMENT.wrap())
        ),
        optional = false,
        prerequisites = listOf(
            RequestMissingInformationResponse(
                contextId = "c1",
                missingInformationAction = RequestMissingInformationResponse.AuthorizeCashierAction(
                    missingInformation = listOf(
                        MissingInformation(RequestMissingInformationResponse.AuthorizeCashierAction.Information.PIN.wrap())
                    ),
                    action = AuthorizeCashierAction("c1", ""),
                ),
                optional = false,
                prerequisites = emptyList(),
            )
        ),
    )

    /**
     * As a property initialiser, the server starts without blocking when the test instance is
     * built, before the test body runs.
     */
    private val server = embeddedServer(CIO, port, "127.0.0.1") {
        install(WebSockets)
        routing {
            webSocket(PosNextWebsocket.WEBSOCKET_PATH) {
                // The request is sent as soon as a client connects, before any frame is read, so
                // every new connection gets it again.
                send(Frame.Text(posNextWebsocketJson.encodeToString(ServerSendable.serializer(), request)))
                for (frame in incoming) {
                    if (frame is Frame.Text) {
                        // the subscriptions the till sends when it connects are no answers
                        val message = posNextWebsocketJson.decodeFromString(ClientSendable.serializer(), frame.readText())
                        if (message !is SubscriptionRequest) received.send(message)
                    }
                }
            }
        }
    }.start(false)

    /**
     * Only the server is stopped here. The client websocket is closed at the end of the test
     * itself.
     */
    @AfterTest
    fun stop() {
        server.stop(0, 0)
    }

    @Test
    fun `after the cashier's PIN the action that needed it is sent too`() = runComposeUiTest {
        val posStore = PosStore(dir.toString())
        // The address and token are stored before setContent, so they are in place when the view
        // is first composed.
        runBlocking { posStore.set(Settings(posServerAddress = "127.0.0.1:$port", posServerToken = "token")) }
        val posUI = PosUI(lyricist = Lyricist("en", Strings))
        setContent { BoxWithConstraints { PosView(posUI, posStore, mutableStateOf(false)) } }

        // This waits up to 20 seconds for a node tagged "Pin". Using fetchSemanticsNodes returns
        // an empty list instead of throwing while the node is still missing.
        waitUntil(timeoutMillis = 20_000) { onAllNodesWithTag("Pin").fetchSemanticsNodes().isNotEmpty() }
        onNodeWithTag("Pin").performTextInput("1234")
        // hasClickAction narrows the match to the clickable "Login" node, not just any text that
        // reads "Login".
        onNode(hasText("Login") and hasClickAction()).performClick()

        runBlocking {
            withTimeout(10_000) {
                // A single 10-second limit covers both messages. If either does not arrive, or
                // comes in the wrong order, the test fails.
                assertEquals("1234", assertIs<AuthorizeCashierAction>(received.receive()).pin)
                val next = assertIs<SwitchPosTransactionStateAction>(received.receive())
                assertEquals(PosTransaction.TransactionState.PAYMENT, next.transactionState.knownValue)
            }
        }
        // Closing the client ends the server handler's frame loop before stop() shuts the server
        // down.
        posUI.posWebsocket.value?.close()
    }
}
