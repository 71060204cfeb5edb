/*
 * Tests the customer display server. It is started through the StartCustomerDisplayServer
 * composition inside a Compose UI test. A Ktor CIO client then polls /status until the server
 * answers and checks bearer-token access. It then opens the customer-display websocket and decodes
 * the first frame as a CustomerDisplayTransaction. The port is fixed at 49696, so the test needs
 * that port free.
 */
package net.selsania.korona.pos.next.posClient.websocket.customerdisplay

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.runComposeUiTest
import cafe.adriel.lyricist.Lyricist
import cafe.adriel.lyricist.Strings
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.websocket.WebSockets
import io.ktor.client.plugins.websocket.webSocket
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.get
import io.ktor.http.HttpStatusCode
import io.ktor.websocket.Frame
import io.ktor.websocket.readText
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import net.selsania.korona.pos.next.posClient.PosUI
import net.selsania.korona.pos.next.shared.theme.AppTheme
import net.selsania.korona.pos.next.sharedPos.websocket.posNextWebsocketJson

/**
 * The till's customer display server on port 49696, as the till's composition starts it.
 */
@OptIn(ExperimentalTestApi::class)
class CustomerDisplayServerTest {
    private val base = "http://127.0.0.1:49696"

    @Test
    fun `a display needs the bearer token and gets the till's state when it connects`() = runComposeUiTest {
        // These are set before setContent, because the composition starts the server.
        System.setProperty("pos.customerDisplay.routeProbeHost", "127.0.0.1")
        // This must match the bearer token used in the requests below.
        WebsocketCustomerDisplay.token = "display-token"
        val posUI = PosUI(lyricist = Lyricist("en", Strings))
        setContent { StartCustomerDisplayServer(posUI, mutableStateOf(AppTheme.DARK)) }

        val client = HttpClient(CIO) { install(WebSockets) }
        runBlocking {
            withTimeout(20_000) {
                // A Ktor get does not throw on status codes by default, so any answer, even 401,
                // ends the loop. Only a refused connection repeats it, for up to 20 seconds.
                while (runCatching { client.get("$base/status") }.isFailure) delay(100)
            }
            // Three cases are checked in turn: no Authorization header, a wrong token, and the
            // right token.
            assertEquals(HttpStatusCode.Unauthorized, client.get("$base/status").status)
            assertEquals(HttpStatusCode.Unauthorized, client.get("$base/status") { bearerAuth("wrong") }.status)
            assertEquals(HttpStatusCode.OK, client.get("$base/status") { bearerAuth("display-token") }.status)

            client.webSocket("ws://127.0.0.1:49696/customer-display", request = { bearerAuth("display-token") }) {
                // The first frame must arrive within 5 seconds. The cast fails the test if it is
                // not a text frame.
                val frame = withTimeout(5_000) { incoming.receive() } as Frame.Text
                val state = posNextWebsocketJson.decodeFromString(CustomerDisplayTransaction.serializer(), frame.readText())
                // A fresh PosUI has no transaction, so the state is CLOSED. The theme is DARK
                // because that is the state passed to the composition.
                assertNull(state.transaction)
                assertEquals(CustomerDisplayState.CLOSED, state.state)
                assertEquals(AppTheme.DARK, state.theme)
                assertEquals("en", state.languageTag)
                // While this session is open, the server lists exactly one display.
                assertEquals(1, WebsocketCustomerDisplay.getAll().size)
            }
            // After the websocket block closes the session, this waits up to 5 seconds for the
            // server to drop the display from its list.
            withTimeout(5_000) { while (WebsocketCustomerDisplay.getAll().isNotEmpty()) delay(50) }
        }
        client.close()
    }
}
