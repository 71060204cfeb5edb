/*
 * Drives the page's API handlers through `call`, which calls a handler the way the web view bridge
 * would and returns the string the handler gives to its callback. The payment test runs a scripted
 * websocket server inside Ktor's testApplication. That server logs every client action except
 * subscriptions in a channel, so the asserts can check the exact order of actions. The app API
 * tests start real CIO servers on a free local port and point scoUI's PosNextAppApiClient at them.
 * Each test sets the scoUI state it depends on, such as the websocket, the transaction or the API
 * client.
 */
package net.selsania.korona.pos.next.scoClient

import androidx.compose.runtime.mutableStateOf
import com.ionspin.kotlin.bignum.decimal.BigDecimal
import com.multiplatform.webview.jsbridge.JsMessage
import io.ktor.client.plugins.websocket.WebSockets as ClientWebSockets
import io.ktor.server.application.call
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import io.ktor.server.request.path
import io.ktor.server.request.receiveText
import io.ktor.server.response.respondBytes
import io.ktor.server.response.respondText
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.routing
import io.ktor.server.testing.testApplication
import io.ktor.server.websocket.WebSockets
import io.ktor.server.websocket.webSocket
import io.ktor.websocket.Frame
import io.ktor.websocket.readText
import java.nio.file.Files
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.datetime.Clock
import kotlinx.uuid.UUID
import kotlinx.uuid.generateUUID
import net.selsania.korona.pos.next.EnumWrapper.Companion.wrap
import net.selsania.korona.pos.next.api.client.app.client.PosNextAppApiClient
import net.selsania.korona.pos.next.model.app.message.AddPaymentAction
import net.selsania.korona.pos.next.model.app.message.AuthorizeCashierAction
import net.selsania.korona.pos.next.model.app.message.ClientSendable
import net.selsania.korona.pos.next.model.app.message.FailedActionResponse
import net.selsania.korona.pos.next.model.app.message.FinishPosTransactionAction
import net.selsania.korona.pos.next.model.app.message.Identifier
import net.selsania.korona.pos.next.model.app.message.InputAction
import net.selsania.korona.pos.next.model.app.message.PosTransaction
import net.selsania.korona.pos.next.model.app.message.Reference
import net.selsania.korona.pos.next.model.app.message.ServerSendable
import net.selsania.korona.pos.next.model.app.message.SubscriptionRequest
import net.selsania.korona.pos.next.model.app.message.SwitchPosTransactionStateAction
import net.selsania.korona.pos.next.model.app.message.TransactionUpdate
import net.selsania.korona.pos.next.model.core.MessageKey
import net.selsania.korona.pos.next.scoClient.client.handlePosServerMessage
import net.selsania.korona.pos.next.scoClient.components.webview.api.GetCurrentTransaction
import net.selsania.korona.pos.next.scoClient.components.webview.api.GetProductImage
import net.selsania.korona.pos.next.scoClient.components.webview.api.OnInput
import net.selsania.korona.pos.next.scoClient.components.webview.api.PayCurrentTransaction
import net.selsania.korona.pos.next.scoClient.components.webview.api.SendBarcodeScannerCommand
import net.selsania.korona.pos.next.scoClient.components.webview.api.SetSignalLightState
import net.selsania.korona.pos.next.scoClient.store.ScoStore
import net.selsania.korona.pos.next.sharedPos.websocket.PosNextWebsocket
import net.selsania.korona.pos.next.sharedPos.websocket.posNextWebsocketJson

/**
 * The page's JavaScript API, called the way the page's script calls it through the web view
 * bridge, against a server on the other end of the SCO's websocket and app API.
 */
class JavascriptApiTest {
    private val scoUI = testScoUI()
    /**
     * A fresh temporary directory, passed to ScoStore and handlePosServerMessage, so stored
     * settings never reach a real storage location.
     */
    private val storageDir = Files.createTempDirectory("sco-api").toString()

    /**
     * toPay sets both the transaction's toPay and the second field of its total. The `name` goes
     * into the currency name, which the escaping test uses to carry an apostrophe, quotes and a
     * line break.
     */
    private fun transaction(state: PosTransaction.TransactionState, toPay: Int, name: String = "Apple") = PosTransaction(
        id = UUID.generateUUID(),
        number = "1",
        state = state.wrap(),
        creationTime = Clock.System.now(),
        organizationalUnit = Identifier(UUID.generateUUID(), "Shop", "1"),
        pos = Identifier(UUID.generateUUID(), "SCO", "2"),
        economicZone = Identifier(UUID.generateUUID(), "Zone", "3"),
        currency = PosTransaction.Currency(UUID.generateUUID(), "1", name, "€", "EUR"),
        total = PosTransaction.Total(BigDecimal.ZERO, BigDecimal.fromInt(toPay), BigDecimal.ZERO, BigDecimal.ZERO),
        toPay = BigDecimal.fromInt(toPay),
    )

    /** What the page's callback receives. */
    private fun call(function: com.multiplatform.webview.jsbridge.IJsMessageHandler, params: String): CompletableDeferred<String> {
        // Nothing here waits. The caller picks `await` for handlers that answer later,
        // `getCompleted` for handlers that must answer before `handle` returns (it throws
        // otherwise), or ignores the result.
        val answer = CompletableDeferred<String>()
        function.handle(JsMessage(1, function.methodName(), params), null) { answer.complete(it) }
        return answer
    }

    @Test
    fun `paying through the page, a failed payment goes back to booking and a paid one is finished`() = testApplication {
        // Unlimited capacity, so the server loop never blocks on logging an action while the test
        // is still waiting on an earlier one.
        val received = Channel<ClientSendable>(Channel.UNLIMITED)
        install(WebSockets)
        routing {
            webSocket(PosNextWebsocket.WEBSOCKET_PATH) {
                suspend fun answer(message: ServerSendable) =
                    send(Frame.Text(posNextWebsocketJson.encodeToString(ServerSendable.serializer(), message)))
                // Only the first AddPaymentAction is declined. Every later one is answered with a
                // transaction that has nothing left to pay.
                var attempt = 0
                for (frame in incoming) {
                    val action = posNextWebsocketJson.decodeFromString(ClientSendable.serializer(), (frame as Frame.Text).readText())
                    // the subscriptions sent on connecting are not the page's actions
                    if (action !is SubscriptionRequest) received.send(action)
                    // Only a switch to PAYMENT gets an answer, a transaction with 5 to pay. A
                    // switch back to BOOKING is logged but left unanswered.
                    when (action) {
                        is SwitchPosTransactionStateAction -> if (action.transactionState.knownValue == PosTransaction.TransactionState.PAYMENT) {
                            answer(TransactionUpdate(contextId = "s", transaction = transaction(PosTransaction.TransactionState.PAYMENT, 5)))
                        }
                        is AddPaymentAction -> answer(
                            if (attempt++ == 0) FailedActionResponse(failureMessageKey = MessageKey.PAYMENT_FAILED.wrap(), debugMessage = "declined", contextId = "s")
                            else TransactionUpdate(contextId = "s", transaction = transaction(PosTransaction.TransactionState.PAYMENT, 0))
                        )
                        else -> {}
                    }
                }
            }
        }
        // testApplication's createClient sends its requests to the in-process test application, so
        // the "localhost:80" address is never reached over the network.
        val websocket = PosNextWebsocket("localhost:80", "token", createClient { install(ClientWebSockets) })
        val connected = CompletableDeferred<Unit>()
        // Set before connecting, so the handlers read this websocket from scoUI when they send
        // their actions.
        scoUI.posNextWebsocket.value = websocket
        // Every server message goes through handlePosServerMessage, which is how scoUI.transaction
        // and lastFinishedTransaction get the scripted answers.
        websocket.connect(
            isClientPrint = mutableStateOf(false),
            onConnectionWon = { connected.complete(Unit) },
            onMessage = { it.handlePosServerMessage(scoUI, ScoStore(storageDir), storageDir) },
        )
        // A single 10-second limit covers the whole conversation, so a missing answer fails the
        // test instead of hanging it.
        withTimeout(10_000) {
            connected.await()
            val pay = PayCurrentTransaction(scoUI)

            // First payment with reference "7": switch to PAYMENT, add the payment, get the
            // decline, then switch back to BOOKING. The page is told success false.
            assertEquals("""{"success":false}""", call(pay, "7").await())
            assertEquals(PosTransaction.TransactionState.PAYMENT, (received.receive() as SwitchPosTransactionStateAction).transactionState.knownValue)
            assertEquals(Reference.Number("7"), (received.receive() as AddPaymentAction).paymentMethodReference)
            assertEquals(PosTransaction.TransactionState.BOOKING, (received.receive() as SwitchPosTransactionStateAction).transactionState.knownValue)

            // The second attempt repeats the switch and the payment, skipped by the two receives
            // below. This time the payment leaves 0 to pay, so the handler finishes the
            // transaction.
            assertEquals("""{"success":true}""", call(pay, "7").await())
            received.receive()
            received.receive()
            assertIs<FinishPosTransactionAction>(received.receive())
            // The finished transaction comes from the second TransactionUpdate, whose toPay is 0.
            assertEquals(BigDecimal.ZERO, scoUI.lastFinishedTransaction.value?.toPay)

            // Scans typed into the page go to the server as input; an attendant's code signs in.
            call(OnInput(scoUI), "4001")
            // A plain scan is forwarded unchanged as an InputAction.
            assertEquals("4001", (received.receive() as InputAction).input)
            // Input shaped like !SCO!AUTH!pin!password becomes an AuthorizeCashierAction with pin
            // 1234 and password "secret" instead of an InputAction.
            call(OnInput(scoUI), "!SCO!AUTH!1234!secret")
            val authorize = received.receive() as AuthorizeCashierAction
            assertEquals("1234" to "secret", authorize.pin to authorize.password)
        }
        // Closed after the timeout block, so the websocket is released once all receives have
        // completed.
        websocket.close()
    }

    @Test
    fun `the current transaction reaches the page as JSON inside a quoted JavaScript string`() {
        // With no transaction set, the answer is the literal null. getCompleted shows the answer
        // was given synchronously.
        assertEquals("null", call(GetCurrentTransaction(scoUI), "").getCompleted())
        // The apostrophe, double quotes and line break each need escaping at one of the two
        // levels: the JSON encoding or the JavaScript string.
        scoUI.transaction.value = transaction(PosTransaction.TransactionState.BOOKING, 3, name = "Baker's \"best\"\n")
        val answer = call(GetCurrentTransaction(scoUI), "").getCompleted()
        // What the page's JSON.parse gets once the single-quoted string is read.
        val unquoted = answer.replace(Regex("""\\(.)""")) { if (it.groupValues[1] == "n") "\n" else it.groupValues[1] }
        // Worked case: JSON turns the name into Baker's \"best\"\n, and escapeForJavascript makes
        // that Baker\'s \\"best\\"\\n. The regex turns each backslash pair back into one
        // character, giving Baker's \"best\"\n, which is valid JSON again.
        val decoded = posNextWebsocketJson.decodeFromString(PosTransaction.serializer(), unquoted)
        assertEquals("Baker's \"best\"\n", decoded.currency.name)
        // A single quote without a backslash before it would end the page's single-quoted string
        // early. The lookbehind finds any such quote.
        assertEquals(false, Regex("""(?<!\\)'""").containsMatchIn(answer))
    }

    @Test
    fun `signal light and scanner commands reach the app API, unknown values are dropped`() {
        // Request handlers add entries on server threads while the test thread reads the list, so
        // a thread-safe list is used.
        val requests = CopyOnWriteArrayList<Pair<String, String>>()
        // Port 0 lets the system choose a free port, read back below from the resolved connector.
        val server = embeddedServer(CIO, port = 0, host = "127.0.0.1") {
            routing {
                // The tailcard path matches every POST. Each one records its path and body and
                // gets an empty JSON object back.
                post("{...}") {
                    requests += call.request.path() to call.receiveText()
                    call.respondText("{}", io.ktor.http.ContentType.Application.Json)
                }
            }
        }.start(wait = false)
        try {
            val port = kotlinx.coroutines.runBlocking { server.engine.resolvedConnectors().first().port }
            scoUI.posNextAppApiClient.value = PosNextAppApiClient("http://127.0.0.1:$port")
            // The calls are not awaited because only the requests the server receives matter.
            // "blinking" and "explode" are expected to be dropped, while "Error" and
            // "disable_scan" should arrive in upper case.
            call(SetSignalLightState(scoUI), "blinking")
            call(SendBarcodeScannerCommand(scoUI), "explode")
            call(SetSignalLightState(scoUI), "Error")
            call(SendBarcodeScannerCommand(scoUI), "disable_scan")
            awaitTrue { requests.size >= 2 }
            // Gives a late third request time to arrive, so the count of 2 below would catch a
            // dropped value that was sent after all.
            Thread.sleep(200)
            // Each endpoint is hit, so each accepted value went to its own API.
            assertEquals(
                setOf("/pos-next/v1/service/util/signal-light/state", "/pos-next/v1/service/util/barcode-scanner/command"),
                requests.map { it.first }.toSet(),
            )
            assertEquals(2, requests.size)
            // "Error" arrives as ERROR, so the signal light value is matched regardless of case.
            assertEquals(true, requests.any { it.second.contains("ERROR") })
            assertEquals(true, requests.any { it.second.contains("DISABLE_SCAN") })
        } finally {
            server.stop(0, 0)
        }
    }

    @Test
    fun `a product's image reaches the page as a data URL, the placeholder when it has none`() {
        val imageId = UUID.generateUUID()
        // Four arbitrary bytes. The test only compares their base64 form.
        val png = byteArrayOf(-119, 80, 78, 71)
        val server = embeddedServer(CIO, port = 0, host = "127.0.0.1") {
            routing {
                get("/pos-next/v1/master-data/product") {
                    val number = call.parameters["number"]
                    // Only product 1001 has an image object. Every other number is returned
                    // without one.
                    val image = if (number == "1001") ""","image":{"id":"$imageId"}""" else ""
                    call.respondText(
                        """{"currentPage":1,"pagesTotal":1,"resultsPage":1,"resultsTotal":1,"results":[{"number":"$number"$image}]}""",
                        io.ktor.http.ContentType.Application.Json,
                    )
                }
                get("/pos-next/v1/master-data/image/$imageId/static") { call.respondBytes(png) }
            }
        }.start(wait = false)
        try {
            val port = runBlocking { server.engine.resolvedConnectors().first().port }
            scoUI.posNextAppApiClient.value = PosNextAppApiClient("http://127.0.0.1:$port")
            val image = GetProductImage(scoUI)
            // The expected answer always uses the image/png prefix, for both the served bytes and
            // the placeholder.
            fun dataUrl(bytes: ByteArray) = "data:image/png;base64," + Base64.getEncoder().encodeToString(bytes)
            // The placeholder is read from the test classpath. The `!!` fails the test if the
            // resource is missing.
            val placeholder = javaClass.classLoader.getResourceAsStream("no-image.png")!!.readBytes()
            runBlocking {
                withTimeout(10_000) {
                    // Product 1001 has an image id, so the image endpoint's bytes come back as a
                    // data URL.
                    assertEquals(dataUrl(png), call(image, """{"productNumber":"1001","noDefaultImage":false}""").await())
                    // With no image and no noDefaultImage field, the answer is the placeholder,
                    // the same as noDefaultImage false.
                    assertEquals(dataUrl(placeholder), call(image, """{"productNumber":"1002"}""").await())
                    // With noDefaultImage true, a product without an image gives an empty string.
                    assertEquals("", call(image, """{"productNumber":"1002","noDefaultImage":true}""").await())
                }
            }
        } finally {
            server.stop(0, 0)
        }
    }
}
