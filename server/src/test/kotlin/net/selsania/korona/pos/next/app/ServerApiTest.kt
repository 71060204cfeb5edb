/*
 * Runs the whole server against the back-office stub, which is served by an embedded CIO server. A
 * loopback socket takes the printer's place, and a virtual ZVT terminal listens on a free port.
 * startBackOfficeAndCore runs once, since the PER_CLASS lifecycle allows a non-static @BeforeAll.
 * It patches the seed data, points the server at the stub through DEV-mode PROPERTIES, builds
 * Bootstrap, syncs master data and couples both tills. The tests then run in @Order: master-data
 * writes, a card sale, moving a sale, and finally REST calls that end with uncoupling.
 */
package net.selsania.korona.pos.next.app

import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import io.ktor.client.plugins.websocket.WebSockets
import io.ktor.client.plugins.websocket.webSocket
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import io.ktor.server.testing.testApplication
import io.ktor.websocket.Frame
import io.ktor.websocket.readText
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.nio.file.Files
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import net.selsania.korona.pos.next.app.frontend.routes.v1.websocket.WebsocketPos
import net.selsania.korona.pos.next.core.data.store.dao.core.SalesTransactionArchiveDao
import net.selsania.korona.pos.next.shared.utils.initializeLoggers
import io.ktor.server.testing.TestApplication
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.MethodOrderer
import org.junit.jupiter.api.Order
import org.junit.jupiter.api.TestMethodOrder
import org.junit.jupiter.api.TestInstance
import net.selsania.korona.pos.zvt.workflow.VirtualTerminal
import pos.next.stubs.backoffice.BackOfficeData
import pos.next.stubs.backoffice.backOffice
import pos.next.stubs.backoffice.defaultSeed

/**
 * The server's routes as a till calls them, against the back-office stand-in; the till couples once.
 * The till's profile has a network ESC/POS printer (a plain listener here) and a ZVT card terminal
 * (zvt's VirtualTerminal); its fiscal pre-configuration selects the demo TSE in DEV mode.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation::class)
class ServerApiTest {
    /**
     * The auth route takes the till id itself as the coupling token.
     */
    private val posId = "00000000-0000-4000-8000-000000000040"
    private val secondPosId = "00000000-0000-4000-8000-000000000041"
    /**
     * Collects every byte the printer listener has received, across all tests. Tests compare
     * against its size taken before an action.
     */
    private val printed = ByteArrayOutputStream()

    @BeforeAll
    fun startBackOfficeAndCore() {
        // Loopback only, ephemeral port, backlog 50; the port goes into the printer's
        // portParameter below.
        val printer = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
        // The printer keeps what it is sent and answers a paper status request (GS r 1) with "sufficient".
        thread(isDaemon = true) {
            // Each accepted connection gets its own daemon reader thread, so the server can
            // reconnect, and none of these threads keeps the JVM alive.
            while (true) printer.accept().let { socket ->
                thread(isDaemon = true) {
                    val buffer = ByteArray(8192)
                    while (true) {
                        // read returns -1 at end of stream; that, or a read of 0, ends this
                        // connection's loop.
                        val n = socket.getInputStream().read(buffer).takeIf { it > 0 } ?: break
                        printed.write(buffer, 0, n)
                        // Only the end of each chunk is examined. A chunk ending in GS (0x1d), 'r'
                        // (0x72) and one parameter byte gets a single 0 byte back.
                        if (n >= 3 && buffer[n - 3] == 0x1d.toByte() && buffer[n - 2] == 0x72.toByte()) socket.getOutputStream().write(0)
                    }
                }
            }
        }
        // A free port is taken from a throwaway socket for the virtual terminal to listen on.
        val zvtPort = ServerSocket(0).use { it.localPort }
        val zvtReady = CountDownLatch(1)
        // The first callback counts the latch down once the terminal is listening, and setup waits
        // at most 10 seconds for it. The second callback prints terminal errors.
        VirtualTerminal.createVirtualTerminalThread(zvtPort, true, { zvtReady.countDown() }, { it.printStackTrace() }).apply { isDaemon = true }.start()
        assertTrue(zvtReady.await(10, TimeUnit.SECONDS))
        val data = BackOfficeData.load(defaultSeed())
        // The first pos profile gets automatic receipt printing and two network devices pointing
        // at the loopback printer and the ZVT terminal.
        data.merge("pos_profile", data.collection("pos_profile").values.first(), Json.parseToJsonElement("""{"autoReceiptPrint":true,"deviceProfileConfigurations":[
            {"device":"ESC_PRINTER","port":"NETWORK","portParameter":"127.0.0.1:${printer.localPort}"},
            {"device":"DEFAULT_ZVT_CREDIT_AUTHORIZATION_TERMINAL","port":"NETWORK","portParameter":"127.0.0.1:$zvtPort"}]}""").jsonObject)
        // The !! requires the seeded till to exist; setup fails here otherwise.
        data.merge("pos", data.get("pos", posId)!!, Json.parseToJsonElement("""{"fiscalUnitPreConfiguration":{}}""").jsonObject)
        // A second till of the same shop, that a sale can be moved to.
        data.put("pos", JsonObject(data.get("pos", posId)!! + Json.parseToJsonElement("""{"id":"$secondPosId","number":"2","name":"Kasse 2",
            "apiToken":"second-pos-token","receiptNumberPrefix":"K2"}""").jsonObject))
        // Two Kaffee, each with two Wasser under it: the sub item's quantity and total cover both bundles.
        data.put("customer_order", Json.parseToJsonElement("""{"number":"A-2","items":[
            {"product":{"id":"00000000-0000-4000-8000-000000000020"},"quantity":2,"indent":0,"total":{"base":5.0,"discount":0,"gross":5.0,"net":4.2}},
            {"product":{"id":"00000000-0000-4000-8000-000000000021"},"quantity":4,"indent":1,"total":{"base":6.0,"discount":0,"gross":6.0,"net":5.04}}]}""").jsonObject)
        // Port 0 lets the engine choose; the real port is read back from the resolved connector
        // once the server has started.
        val backOfficeServer = embeddedServer(CIO, port = 0, host = "127.0.0.1") {
            backOffice(data, "pos", "pos")
        }.start(wait = false)
        val port = runBlocking { backOfficeServer.engine.resolvedConnectors().first().port }
        // Set, like MODE and PROPERTIES below, before Bootstrap is built.
        appWorkingDir = Files.createTempDirectory("server-test").toString()
        logger = initializeLoggers()
        // Nothing here clears these properties, so they remain for the rest of the test JVM. Port
        // 0 and the in-memory SQLite URLs keep the server off fixed ports and files.
        System.setProperty("MODE", "DEV")
        System.setProperty(
            "PROPERTIES",
            """
            korona_studio.base_url=http://127.0.0.1:$port/api/v3
            korona_studio.account_id=11111111-1111-4111-8111-111111111111
            korona_studio.username=pos
            korona_studio.password=pos
            application.port=0
            application.name=test
            database.master_data.url=jdbc:sqlite:file:master_data_test?mode=memory&cache=shared
            database.core.url=jdbc:sqlite:file:core_test?mode=memory&cache=shared
            """.trimIndent()
        )
        bootstrap = Bootstrap()
        // Master data is pulled from the stub once, before any till couples, so the seeded
        // products are present in every test.
        runBlocking { Bootstrap.posNext.updateCloudApiStore() }
        // A separate application used only for coupling and stopped at the end of setup; the tests
        // keep using the tokens it issued.
        val app = TestApplication { application { applicationModule() } }
        val auth = runBlocking {
            app.client.post("/pos-next/v1/auth") {
                contentType(ContentType.Application.Json)
                setBody("""{"token":"$posId"}""")
            }
        }
        assertEquals(HttpStatusCode.OK, auth.status)
        // The coupling answer is JSON whose token field is the bearer token for all later calls.
        token = Bootstrap.json.parseToJsonElement(runBlocking { auth.bodyAsText() }).jsonObject["token"]!!.jsonPrimitive.content
        secondToken = runBlocking {
            app.client.post("/pos-next/v1/auth") {
                contentType(ContentType.Application.Json)
                setBody("""{"token":"$secondPosId"}""")
            }.bodyAsText()
        }.let { Bootstrap.json.parseToJsonElement(it).jsonObject["token"]!!.jsonPrimitive.content }
        // A second coupling right away is refused.
        val again = runBlocking {
            app.client.post("/pos-next/v1/auth") {
                contentType(ContentType.Application.Json)
                setBody("""{"token":"$posId"}""")
            }
        }
        // While the first till is coupled, coupling it again gives 400.
        assertEquals(HttpStatusCode.BadRequest, again.status)
        runBlocking { app.stop() }
    }

    /**
     * Set once in setup; reading either before startBackOfficeAndCore throws.
     */
    private lateinit var token: String
    private lateinit var secondToken: String

    /** The next answer to the message sent with this context id; other messages in between are skipped. */
    private suspend fun DefaultClientWebSocketSession.answer(contextId: String): String {
        // Non-text frames and text without the context id are dropped. receive has no timeout of
        // its own, so only callers wrapping this in withTimeout are bounded.
        while (true) (incoming.receive() as? Frame.Text)?.readText()?.takeIf { "\"contextId\":\"$contextId\"" in it }?.let { return it }
    }

    @Test
    @Order(2)
    fun `a till sells over its websocket, paid by card, signed by the demo TSE and printed`() = testApplication {
        application { applicationModule() }
        val client = createClient { install(WebSockets) }
        client.webSocket("/pos-next/v1/ws/pos", { bearerAuth(token) }) {
            // PIN 1234 authorizes the seeded cashier, whose name the answer must contain.
            send(Frame.Text("""{"type":"AuthorizeCashierAction","contextId":"c1","pin":"1234"}"""))
            assertContains(answer("c1"), "Anna Muster")
            send(Frame.Text("""{"type":"AddSaleBundleAction","contextId":"c2","productReference":{"type":"Number","number":"1001"}}"""))
            val sale = answer("c2")
            assertContains(sale, "Kaffee")
            // The id of the open sale, used later to load it from the local archive.
            val saleId = Bootstrap.json.parseToJsonElement(sale).jsonObject["transaction"]!!.jsonObject["id"]!!.jsonPrimitive.content
            send(Frame.Text("""{"type":"SwitchPosTransactionStateAction","contextId":"c3","transactionState":"PAYMENT"}"""))
            assertContains(answer("c3"), "\"state\":\"PAYMENT\"")
            // Payment method number 2 is the card method, so the payment goes through the virtual
            // terminal.
            send(Frame.Text("""{"type":"AddPaymentAction","contextId":"c4","paymentMethodReference":{"type":"Number","number":"2"}}"""))
            assertContains(answer("c4"), "\"name\":\"Karte\"")
            // Bytes printed before finishing; only bytes after this point are searched for the
            // cut.
            val before = printed.size()
            send(Frame.Text("""{"type":"FinishPosTransactionAction","contextId":"c5"}"""))
            // A new transaction follows the finished one.
            assertContains(answer("c5"), "\"state\":\"BOOKING\"")
            val finished = SalesTransactionArchiveDao.findOneById(UUID.fromString(saleId), Bootstrap.posNext.coreDatabase)!!
            // The archived sale has exactly one payment, whose terminal authorization settled 225
            // cents.
            assertEquals(225, finished.payments.single().authorization?.settledAmountCent?.toInt())
            val signed = finished.endFiscalTransaction!!
            assertEquals("DEMO", signed.fiscalUnitData?.description)
            // The end signature must not have failed, and its signature counter must be greater
            // than that of the start transaction.
            assertTrue(signed.failed != true && signed.signatureCounter!! > finished.startFiscalTransaction!!.signatureCounter!!)
            // The receipt reaches the printer, ending with the paper cut.
            withTimeout(20_000) { while (printed.toByteArray().drop(before).windowed(2).none { it == listOf<Byte>(0x1d, 0x56) }) delay(100) }
        }
    }

    @Test
    @Order(3)
    fun `a sale is moved to the other till, whose own sale is empty`() = testApplication {
        application { applicationModule() }
        val client = createClient { install(WebSockets) }
        client.webSocket("/pos-next/v1/ws/pos", { bearerAuth(secondToken) }) {
            // Keeps the second till's session so the nested block can read that till's messages.
            val second = this
            send(Frame.Text("""{"type":"AuthorizeCashierAction","contextId":"s1","pin":"1234"}"""))
            answer("s1")
            // Nested so that both tills are connected while the sale is moved.
            client.webSocket("/pos-next/v1/ws/pos", { bearerAuth(token) }) {
                send(Frame.Text("""{"type":"AuthorizeCashierAction","contextId":"m1","pin":"1234"}"""))
                answer("m1")
                send(Frame.Text("""{"type":"AddSaleBundleAction","contextId":"m2","productReference":{"type":"Number","number":"1003"}}"""))
                val saleId = Bootstrap.json.parseToJsonElement(answer("m2")).jsonObject["transaction"]!!.jsonObject["id"]!!.jsonPrimitive.content
                send(Frame.Text("""{"type":"MovePosTransactionAction","contextId":"m3","targetPosId":"$secondPosId"}"""))
                // This till goes on with an empty sale; the other one has the moved sale.
                val left = answer("m3")
                assertContains(left, "TransactionUpdate")
                assertTrue(saleId !in left, left)
                // The second till receives the moved sale under the same context id, m3.
                val moved = withTimeout(10_000) { second.answer("m3") }
                assertContains(moved, saleId)
                assertContains(moved, "Croissant")
            }
        }
        // The next test connects this till again once the server has let go of its session.
        withTimeout(10_000) { while (WebsocketPos.getOrNull(UUID.fromString(posId)) != null) delay(50) }
    }

    @Test
    @Order(4)
    fun `a coupled till reads its data, opens its websocket and uncouples`() = testApplication {
        application { applicationModule() }
        val client = createClient { install(WebSockets) }

        // Health, logo and the unauthenticated info call need no token; info without one must give
        // 401.
        assertEquals(HttpStatusCode.OK, client.get("/healthz").status)
        val logo = client.get("/pos-next/v1/static/logo")
        assertEquals(HttpStatusCode.OK, logo.status)
        assertEquals(ContentType.Image.PNG, logo.contentType()?.withoutParameters())
        assertEquals(HttpStatusCode.Unauthorized, client.get("/pos-next/v1/info").status)

        val info = client.get("/pos-next/v1/info") { bearerAuth(token) }
        assertEquals(HttpStatusCode.OK, info.status)
        assertContains(info.bodyAsText(), "0.41.0")

        val page = client.get("/pos-next/v1/master-data/product?sort=number&sortDirection=ASCENDING") { bearerAuth(token) }
        assertEquals(HttpStatusCode.OK, page.status, page.bodyAsText())
        // The seeded catalogue holds three products.
        assertContains(page.bodyAsText(), "\"resultsTotal\":3")

        // The till's configuration asks for a cashier unless it says otherwise; the websocket
        // then asks for the cashier's PIN first.
        assertContains(client.get("/pos-next/v1/configuration/pos") { bearerAuth(token) }.bodyAsText(), "\"cashierRequired\":true")
        client.webSocket("/pos-next/v1/ws/pos", { bearerAuth(token) }) {
            // The first frame on connect is the request for the cashier's PIN.
            val first = (incoming.receive() as Frame.Text).readText()
            assertContains(first, "RequestMissingInformationResponse")
            assertContains(first, "PIN")
            // A configuration change asks for a cashier only when the new configuration needs one.
            suspend fun configure(cashierRequired: Boolean) = client.post("/pos-next/v1/configuration/pos") {
                bearerAuth(token)
                contentType(ContentType.Application.Json)
                setBody("""{"cashierRequired":$cashierRequired}""")
            }
            assertEquals(HttpStatusCode.OK, configure(false).status)
            // A message reaches its handler: subscribing sends the current configuration at once.
            send(Frame.Text("""{"type":"SubscriptionRequest","contextId":"c1","eventType":"POS_CONFIGURATION","actionType":"SUBSCRIBE"}"""))
            val update = (incoming.receive() as Frame.Text).readText()
            assertContains(update, "SubscriptionUpdate")
            assertContains(update, "\"type\":\"PosConfiguration\"")
            assertContains(update, "Kasse 1")
            // An unknown message type is answered with a FailedActionResponse, not by closing the
            // socket.
            send(Frame.Text("""{"type":"NoSuchMessage"}"""))
            assertContains((incoming.receive() as Frame.Text).readText(), "FailedActionResponse")
            // Switching back to cashierRequired true asks for the PIN again.
            configure(true)
            assertContains((incoming.receive() as Frame.Text).readText(), "RequestMissingInformationResponse")
        }

        val log = client.post("/pos-next/v1/service/util/log-message") {
            bearerAuth(token)
            contentType(ContentType.Application.Json)
            setBody("""{"logLevel":"INFO","message":"hello"}""")
        }
        assertEquals(HttpStatusCode.OK, log.status)

        // With the print template the HTML body is rendered, and the answer must include an image.
        val preview = client.post("/pos-next/v1/service/util/print-preview?usePrintTemplate=true") {
            bearerAuth(token)
            contentType(ContentType.Text.Html)
            setBody("<p>Hallo</p>")
        }
        assertEquals(HttpStatusCode.OK, preview.status, preview.bodyAsText())
        assertContains(preview.bodyAsText(), "\"image\"")
        val intraDay = client.post("/pos-next/v1/service/intra-day-statements") {
            bearerAuth(token)
            contentType(ContentType.Application.Json)
            setBody("""{"counts":[]}""")
        }
        assertEquals(HttpStatusCode.OK, intraDay.status, intraDay.bodyAsText())
        val statements = client.get("/pos-next/v1/service/end-of-day-statements?source=LOCAL") { bearerAuth(token) }
        assertEquals(HttpStatusCode.OK, statements.status, statements.bodyAsText())
        // An unknown source value is rejected with 400.
        assertEquals(HttpStatusCode.BadRequest, client.get("/pos-next/v1/service/pos-transactions/booked?source=NOWHERE") { bearerAuth(token) }.status)

        // The sub item's unit price is its total over its full quantity: 6.00 / 4.
        val order = client.get("/pos-next/v1/service/customer-orders?number=A-2") { bearerAuth(token) }.bodyAsText()
        val bundle = Json.parseToJsonElement(order).jsonObject["results"]!!.jsonArray.single().jsonObject["transaction"]!!.jsonObject["sales"]!!.jsonArray.single().jsonObject
        val water = bundle["additionalSales"]!!.jsonArray.single().jsonObject
        // compareTo ignores scale, so a gross of 1.5 or 1.50 both pass.
        assertEquals(0, water["unitPrice"]!!.jsonObject["gross"]!!.jsonPrimitive.content.toBigDecimal().compareTo("1.5".toBigDecimal()), water.toString())

        // Uncoupling revokes this token, which is why this test runs last at Order 4.
        val unauth = client.post("/pos-next/v1/unauth") { bearerAuth(token) }
        assertEquals(HttpStatusCode.OK, unauth.status, unauth.bodyAsText())
        assertEquals(HttpStatusCode.Unauthorized, client.get("/pos-next/v1/info") { bearerAuth(token) }.status)
    }

    @Test
    @Order(1)
    fun `master data is written by write mode and read back by page, filter and tag`() = testApplication {
        application { applicationModule() }
        suspend fun write(mode: String, body: String) = client.post("/pos-next/v1/master-data/tag?writeMode=$mode") {
            bearerAuth(token)
            contentType(ContentType.Application.Json)
            setBody(body)
        }.bodyAsText()
        val id = "00000000-0000-4000-8000-0000000000f1"

        // DEFAULT inserts the new tag; a second DEFAULT with the same id gives ERROR in the body,
        // not a failed status.
        assertContains(write("DEFAULT", """[{"id":"$id","number":"T1","name":"Neu"}]"""), "\"OK\"")
        assertContains(write("DEFAULT", """[{"id":"$id","number":"T1","name":"Doppelt"}]"""), "\"ERROR\"")
        // ADD_OR_UPDATE with only a name changes the name and keeps the stored number T1, as the
        // reads below check.
        write("ADD_OR_UPDATE", """[{"id":"$id","name":"Geändert"}]""")
        val page = client.get("/pos-next/v1/master-data/tag?id=$id") { bearerAuth(token) }.bodyAsText()
        assertContains(page, "\"name\":\"Geändert\"")
        assertContains(page, "\"number\":\"T1\"")
        // An unknown writeMode is rejected with 400.
        assertEquals(HttpStatusCode.BadRequest, client.post("/pos-next/v1/master-data/tag?writeMode=SOMETIMES") { bearerAuth(token) }.status)
        // An id that is no UUID is a bad request.
        assertEquals(HttpStatusCode.BadRequest, client.post("/pos-next/v1/master-data/tag?writeMode=DEFAULT") {
            bearerAuth(token)
            contentType(ContentType.Application.Json)
            setBody("""[{"id":"T2","number":"T2"}]""")
        }.status)

        val filtered = client.get("/pos-next/v1/master-data/product") {
            bearerAuth(token)
            // filters is a JSON array passed as one query parameter; here it matches the product
            // numbered 1001.
            url.parameters.append("filters", """[{"type":"STRING","operator":"EQUAL","path":"number","value":"1001"}]""")
        }.bodyAsText()
        assertContains(filtered, "\"resultsTotal\":1")
        // Attaches tag T1 to the product with id ending 20, the one numbered 1001, so the tag
        // filter below finds exactly that product.
        client.post("/pos-next/v1/master-data/product?writeMode=ADD_OR_UPDATE") {
            bearerAuth(token)
            contentType(ContentType.Application.Json)
            setBody("""[{"id":"00000000-0000-4000-8000-000000000020","tags":[{"id":"$id","number":"T1"}]}]""")
        }
        val tagged = client.get("/pos-next/v1/master-data/product") {
            bearerAuth(token)
            url.parameters.append("tag", """{"type":"MasterDataTagFilterNumber","number":"T1"}""")
        }.bodyAsText()
        assertContains(tagged, "\"resultsTotal\":1")
        assertContains(tagged, "\"number\":\"1001\"")
        val unknownTag = client.get("/pos-next/v1/master-data/product") {
            bearerAuth(token)
            url.parameters.append("tag", """{"type":"MasterDataTagFilterNumber","number":"none"}""")
        }.bodyAsText()
        // An unknown tag number gives an empty page rather than an error.
        assertContains(unknownTag, "\"resultsTotal\":0")
    }
}
