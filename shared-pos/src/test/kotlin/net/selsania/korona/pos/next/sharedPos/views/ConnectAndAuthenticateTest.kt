/*
 * Tests connectAndAuthenticate against a local embedded Ktor CIO server that answers the auth
 * route, so the real HTTP path runs. Each test fills a Form of Compose states, submits it through
 * submit, and then checks which flags and dialogs the function changed and whether its success
 * callback received the address, serial and token. The three cases are an accepted serial, a
 * serial rejected by local validation before any request, and a failure reported by the server or
 * by an unreachable port.
 */
package net.selsania.korona.pos.next.sharedPos.views

import androidx.compose.runtime.mutableStateOf
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import io.ktor.server.request.receiveText
import io.ktor.server.response.respondText
import io.ktor.server.routing.post
import io.ktor.server.routing.routing
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

class ConnectAndAuthenticateTest {
    private val coupledPos = "0b9f3c1e-2d4a-4e8b-9c7d-1a2b3c4d5e6f"

    // The till's auth route: a coupled serial number gets a token, any other one a failure cause.
    private val server = embeddedServer(CIO, port = 0) {
        routing {
            post("/pos-next/v1/auth") {
                // Matching anywhere in the raw body keeps the route independent of the JSON field
                // name the client uses for the serial.
                if (call.receiveText().contains(coupledPos)) {
                    call.respondText("""{"token":"jwt-1"}""", ContentType.Application.Json)
                } else {
                    call.respondText("""{"cause":"NOT_FOUND"}""", ContentType.Application.Json, HttpStatusCode.BadRequest)
                }
            }
        }
    }.start(wait = false)

    /**
     * Port 0 lets the OS pick a free port, and resolvedConnectors reports the one actually bound.
     * The address carries no scheme, because the Form passes host:port exactly as typed.
     */
    private val address = "127.0.0.1:" + runBlocking { server.engine.resolvedConnectors().first().port }

    /**
     * Each test runs on a new instance with its own server, so stopping it here frees that
     * instance's port.
     */
    @AfterTest
    fun stop() = server.stop()

    /**
     * Every text is distinct, so an assertion on a dialog shows which translation the function
     * chose.
     */
    private val translations = InitViewTranslations(
        authResponseFailedCause = { "failed: $it" },
        cancel = "cancel", connect = "connect", connectionError = "connection error", error = "error",
        establishingConnection = "connecting", gettingStarted = "start", noConnection = "no connection",
        noPosServerFound = "no server", ok = "ok", posSerialNumber = "serial", posSerialNumberNotValid = "serial invalid",
        posServerIpAddress = "address", scanCode = "scan", clear = "clear", close = "close", warning = "warning",
        qrCode = "qr", lock = "lock", server = "server",
    )

    /**
     * success stays null unless the callback runs, so assertNull proves no login happened.
     */
    private class Form(address: String, posId: String) {
        val posServerAddress = mutableStateOf(address)
        val posId = mutableStateOf(posId)
        val posIdIsError = mutableStateOf(false)
        val posServerAddressIsError = mutableStateOf(false)
        val errorDialog = mutableStateOf(ErrorDialog())
        val connectionLostDialog = mutableStateOf(ConnectionLostDialog())
        var success: Triple<String, String, String>? = null
    }

    /**
     * runBlocking waits for connectAndAuthenticate to finish before the test reads the states.
     */
    private fun submit(form: Form) = runBlocking {
        connectAndAuthenticate(
            form.posServerAddress, form.posIdIsError, form.posId, form.errorDialog, translations,
            form.posServerAddressIsError, form.connectionLostDialog,
        ) { address, posId, token -> form.success = Triple(address, posId, token) }
    }

    @Test
    fun `a coupled serial number logs the till in with the server's token`() {
        val form = Form(address, coupledPos)
        submit(form)
        assertEquals(Triple(address, coupledPos, "jwt-1"), form.success)
        assertFalse(form.errorDialog.value.state)
        assertFalse(form.connectionLostDialog.value.state)
    }

    @Test
    fun `a serial number that is no UUID is refused before any request`() {
        // The address is empty because the serial is rejected before any request, so the address
        // is never used.
        val form = Form("", "12345")
        submit(form)
        assertTrue(form.posIdIsError.value)
        assertEquals(ErrorDialog(true, "error", "serial invalid"), form.errorDialog.value)
        assertNull(form.success)
    }

    @Test
    fun `a refused serial number shows the server's cause and an unreachable server marks the address`() {
        val refused = Form(address, "1b9f3c1e-2d4a-4e8b-9c7d-1a2b3c4d5e6f")
        submit(refused)
        assertEquals(ErrorDialog(true, "error", "failed: NOT_FOUND"), refused.errorDialog.value)
        assertNull(refused.success)

        // use closes the socket after its port is read, so nothing listens there when the request
        // is made.
        val closedPort = ServerSocket(0).use { it.localPort }
        val unreachable = Form("127.0.0.1:$closedPort", coupledPos)
        submit(unreachable)
        assertTrue(unreachable.posServerAddressIsError.value)
        assertEquals("connection error", unreachable.errorDialog.value.title)
        // A refused connection marks the address field, but it does not open the connection-lost
        // dialog.
        assertFalse(unreachable.connectionLostDialog.value.state)
        assertNull(unreachable.success)
    }
}
