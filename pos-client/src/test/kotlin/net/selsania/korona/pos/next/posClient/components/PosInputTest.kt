/*
 * Tests posInputExecute over a real websocket connection. Each test sets the current view and the
 * input text, calls posInputExecute, then waits for the next message that the local server
 * decoded. A received message means the input was sent, and null after the wait means nothing
 * arrived. The fields are built in order: the server starts, the websocket connects, and only then
 * does PosUI get the websocket. stop() closes both after each test.
 */
package net.selsania.korona.pos.next.posClient.components

import androidx.compose.runtime.mutableStateOf
import cafe.adriel.lyricist.Lyricist
import cafe.adriel.lyricist.Strings
import com.ionspin.kotlin.bignum.decimal.BigDecimal
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import io.ktor.server.routing.routing
import io.ktor.server.websocket.WebSockets
import io.ktor.server.websocket.webSocket
import io.ktor.websocket.Frame
import io.ktor.websocket.readText
import java.net.ServerSocket
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNull
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import net.selsania.korona.pos.next.model.app.message.AddPaymentAction
import net.selsania.korona.pos.next.model.app.message.ClientSendable
import net.selsania.korona.pos.next.model.app.message.InputAction
import net.selsania.korona.pos.next.model.app.message.Reference
import net.selsania.korona.pos.next.model.app.message.SubscriptionRequest
import net.selsania.korona.pos.next.posClient.PosUI
import net.selsania.korona.pos.next.posClient.views.posView.MainPosView
import net.selsania.korona.pos.next.posClient.views.posView.PosView
import net.selsania.korona.pos.next.sharedPos.websocket.PosNextWebsocket
import net.selsania.korona.pos.next.sharedPos.websocket.posNextWebsocketJson

/**
 * The number input typed on the till goes to the server over the till's websocket; a small
 * websocket server on this machine stands in for the server and records what arrives.
 */
class PosInputTest {
    /**
     * It is unbounded, so the server handler's send never suspends and the handler keeps reading
     * frames even while the test is not receiving.
     */
    private val received = Channel<ClientSendable>(Channel.UNLIMITED)
    /**
     * Binding port 0 lets the operating system pick a free port. The socket is closed again so the
     * embedded server can bind that port itself.
     */
    private val port = ServerSocket(0).use { it.localPort }
    /**
     * start(false) returns without blocking the thread, so the property initialisers and init
     * below run right after the server starts.
     */
    private val server = embeddedServer(CIO, port, "127.0.0.1") {
        install(WebSockets)
        routing {
            webSocket(PosNextWebsocket.WEBSOCKET_PATH) {
                // The loop ends when the client closes the session.
                for (frame in incoming) {
                    if (frame is Frame.Text) {
                        // the subscriptions the till sends when it connects are not input
                        val message = posNextWebsocketJson.decodeFromString(ClientSendable.serializer(), frame.readText())
                        if (message !is SubscriptionRequest) received.send(message)
                    }
                }
            }
        }
    }.start(false)
    private val websocket = PosNextWebsocket("127.0.0.1:$port", "token")
    private val posUI = PosUI(lyricist = Lyricist("en", Strings))

    init {
        // This is completed from onConnectionWon, so the test does not go on until the client is
        // connected.
        val connected = CompletableDeferred<Unit>()
        websocket.connect(mutableStateOf(false), onConnectionWon = { connected.complete(Unit) }) {}
        // If no connection is made within 10 seconds, withTimeout throws and construction fails,
        // so the test fails at once rather than timing out on every message.
        runBlocking { withTimeout(10_000) { connected.await() } }
        // It is set only after the connection is made, so posInputExecute always finds a connected
        // websocket.
        posUI.posWebsocket.value = websocket
    }

    @AfterTest
    fun stop() {
        // The client is closed first, then the server is stopped with no grace period and no
        // timeout.
        websocket.close()
        server.stop(0, 0)
    }

    /**
     * It returns null when nothing arrives within 3 seconds, and the tests read that as "not
     * sent". The channel is shared, so a message left over from an earlier call would be returned
     * by the next call.
     */
    private fun execute(input: String, view: PosView): ClientSendable? = runBlocking {
        posUI.currentPosView.value = view
        posUI.posInput.value = input
        posInputExecute(posUI)
        withTimeoutOrNull(3_000) { received.receive() }
    }

    /**
     * This polls every 10 ms and throws after 3 seconds. It keeps the next input from being set
     * before the previous one has been cleared.
     */
    private suspend fun inputCleared() = withTimeout(3_000) { while (posUI.posInput.value.isNotEmpty()) delay(10) }

    @Test
    fun `quantity, price and code typed in the sale view are sent as one input`() {
        // "2*1.50*4711" is expected to split into quantity 2, value 1.5 and code "4711". compareTo
        // == 0 checks numeric equality, so 1.50 matches 1.5.
        val action = assertIs<InputAction>(execute("2*1.50*4711", PosView.Main(MainPosView.MAIN)))

        assertEquals("4711", action.input)
        assertEquals(0, action.value!!.compareTo(BigDecimal.parseString("1.5")))
        assertEquals(0, action.quantity!!.compareTo(BigDecimal.fromInt(2)))
        runBlocking { inputCleared() }

        val plain = assertIs<InputAction>(execute("4711", PosView.Main(MainPosView.MAIN)))
        assertNull(plain.value)
        assertNull(plain.quantity)
    }

    @Test
    fun `in the total view the input is a cash payment, multiplied by a quantity`() {
        // With "3*10", the amount is 3 × 10 = 30, paid with payment method reference "1".
        val action = assertIs<AddPaymentAction>(execute("3*10", PosView.Main(MainPosView.TOTAL)))

        assertEquals(Reference.Number("1"), action.paymentMethodReference)
        assertEquals(0, action.amount!!.compareTo(BigDecimal.fromInt(30)))

        // an empty input pays the rest
        assertNull(assertIs<AddPaymentAction>(execute("", PosView.Main(MainPosView.TOTAL))).amount)
    }

    @Test
    fun `a number typed with a decimal comma is not sent and the input stays`() {
        // Each null means nothing reached the server within 3 seconds. Only the last input is then
        // checked to be left in place.
        assertNull(execute("2,5*4711", PosView.Main(MainPosView.MAIN)))
        assertNull(execute("1,50", PosView.Main(MainPosView.TOTAL)))
        assertEquals("1,50", posUI.posInput.value)
    }

    @Test
    fun `outside the sale and total views nothing is sent and the input stays`() {
        assertNull(execute("4711", PosView.Products))
        assertEquals("4711", posUI.posInput.value)
    }
}
