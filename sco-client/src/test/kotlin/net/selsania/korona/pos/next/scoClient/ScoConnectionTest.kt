/*
 * Covers two things. First, connecting with stored settings posts a POS configuration saying no
 * cashier is required. Second, the date picker state used for age checks keeps a given date as its
 * selection. The connection test runs a CIO server with a websocket route and the configuration
 * endpoint. It feeds posNextConnect a ScoStore that already holds the server's address, an id and
 * a token.
 */
package net.selsania.korona.pos.next.scoClient

import androidx.compose.material3.DatePickerState
import androidx.compose.material3.DisplayMode
import androidx.compose.material3.ExperimentalMaterial3Api
import io.ktor.server.application.call
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import io.ktor.server.request.receiveText
import io.ktor.server.response.respondText
import io.ktor.server.routing.post
import io.ktor.server.routing.routing
import io.ktor.server.websocket.WebSockets
import io.ktor.server.websocket.webSocket
import java.nio.file.Files
import java.util.Locale
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import net.selsania.korona.pos.next.scoClient.client.posNextConnect
import net.selsania.korona.pos.next.scoClient.store.ScoStore
import net.selsania.korona.pos.next.scoClient.store.Settings
import net.selsania.korona.pos.next.sharedPos.websocket.PosNextWebsocket

class ScoConnectionTest {
    @Test
    fun `a connected self-checkout tells the server that it works without a signed-in cashier`() = runBlocking {
        // Configuration bodies are passed from the request handler to the test thread, which waits
        // on the first one.
        val configurations = Channel<String>(Channel.UNLIMITED)
        val server = embeddedServer(CIO, port = 0, host = "127.0.0.1") {
            install(WebSockets)
            routing {
                // Incoming frames are read and dropped, only so the websocket stays open while the
                // client connects.
                webSocket(PosNextWebsocket.WEBSOCKET_PATH) { for (frame in incoming) Unit }
                // Records each posted configuration body and answers with an empty body.
                post("/pos-next/v1/configuration/pos") {
                    configurations.send(call.receiveText())
                    call.respondText("")
                }
            }
        }.start(wait = false)
        try {
            val port = server.engine.resolvedConnectors().first().port
            val dir = Files.createTempDirectory("sco-connect").toString()
            val store = ScoStore(dir)
            // posNextConnect reads the address, id and token from this store, so they must be
            // saved first.
            store.set(Settings(posServerAddress = "127.0.0.1:$port", posId = "00000000-0000-4000-8000-000000000040", posServerToken = "token"))
            posNextConnect(testScoUI(), store, dir)
            // Waits at most 10 seconds for the first posted configuration, then parses it as a
            // JSON object.
            val configuration = Json.parseToJsonElement(withTimeout(10_000) { configurations.receive() }).jsonObject
            // A missing key gives null here, which fails the check just as true would.
            assertEquals(false, configuration["cashierRequired"]?.jsonPrimitive?.boolean)
        } finally {
            server.stop(0, 0)
        }
    }

    @OptIn(ExperimentalMaterial3Api::class)
    @Test
    fun `the age check's date picker takes the birth date the server asks about`() {
        // The picker of the verification dialog reads dates through kotlinx-datetime's newer API.
        val birthDate = LocalDate(2008, 12, 16).atStartOfDayIn(TimeZone.UTC).toEpochMilliseconds()
        // The date is turned into start-of-day UTC epoch milliseconds and passed as the initial
        // selection, with the picker in input mode. The assert checks it comes back unchanged.
        val state = DatePickerState(Locale.GERMANY, birthDate, initialDisplayMode = DisplayMode.Input)
        assertEquals(birthDate, state.selectedDateMillis)
    }
}
