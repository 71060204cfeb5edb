package net.selsania.korona.pos.next.app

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
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import net.selsania.korona.pos.next.shared.utils.initializeLoggers
import io.ktor.server.testing.TestApplication
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.MethodOrderer
import org.junit.jupiter.api.Order
import org.junit.jupiter.api.TestMethodOrder
import org.junit.jupiter.api.TestInstance
import pos.next.stubs.backoffice.BackOfficeData
import pos.next.stubs.backoffice.backOffice
import pos.next.stubs.backoffice.defaultSeed

/** The server's routes as a till calls them, against the back-office stand-in; the till couples once. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation::class)
class ServerApiTest {
    private val posId = "00000000-0000-4000-8000-000000000040"

    @BeforeAll
    fun startBackOfficeAndCore() {
        val backOfficeServer = embeddedServer(CIO, port = 0, host = "127.0.0.1") {
            backOffice(BackOfficeData.load(defaultSeed()), "pos", "pos")
        }.start(wait = false)
        val port = runBlocking { backOfficeServer.engine.resolvedConnectors().first().port }
        appWorkingDir = Files.createTempDirectory("server-test").toString()
        logger = initializeLoggers()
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
        runBlocking { Bootstrap.posNext.updateCloudApiStore() }
        val app = TestApplication { application { applicationModule() } }
        val auth = runBlocking {
            app.client.post("/pos-next/v1/auth") {
                contentType(ContentType.Application.Json)
                setBody("""{"token":"$posId"}""")
            }
        }
        assertEquals(HttpStatusCode.OK, auth.status)
        token = Bootstrap.json.parseToJsonElement(runBlocking { auth.bodyAsText() }).jsonObject["token"]!!.jsonPrimitive.content
        // A second coupling right away is refused.
        val again = runBlocking {
            app.client.post("/pos-next/v1/auth") {
                contentType(ContentType.Application.Json)
                setBody("""{"token":"$posId"}""")
            }
        }
        assertEquals(HttpStatusCode.BadRequest, again.status)
        runBlocking { app.stop() }
    }

    private lateinit var token: String

    @Test
    @Order(2)
    fun `a coupled till reads its data, opens its websocket and uncouples`() = testApplication {
        application { applicationModule() }
        val client = createClient { install(WebSockets) }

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
        assertContains(page.bodyAsText(), "\"resultsTotal\":3")

        // The till's configuration asks for a cashier unless it says otherwise; the websocket
        // then asks for the cashier's PIN first.
        assertContains(client.get("/pos-next/v1/configuration/pos") { bearerAuth(token) }.bodyAsText(), "\"cashierRequired\":true")
        client.webSocket("/pos-next/v1/ws/pos", { bearerAuth(token) }) {
            val first = (incoming.receive() as Frame.Text).readText()
            assertContains(first, "RequestMissingInformationResponse")
            assertContains(first, "PIN")
            // A message reaches its handler: subscribing sends the current configuration at once.
            send(Frame.Text("""{"type":"SubscriptionRequest","contextId":"c1","eventType":"POS_CONFIGURATION","actionType":"SUBSCRIBE"}"""))
            val update = (incoming.receive() as Frame.Text).readText()
            assertContains(update, "SubscriptionUpdate")
            assertContains(update, "\"type\":\"PosConfiguration\"")
            assertContains(update, "Kasse 1")
            send(Frame.Text("""{"type":"NoSuchMessage"}"""))
            assertContains((incoming.receive() as Frame.Text).readText(), "FailedActionResponse")
        }

        val log = client.post("/pos-next/v1/service/util/log-message") {
            bearerAuth(token)
            contentType(ContentType.Application.Json)
            setBody("""{"logLevel":"INFO","message":"hello"}""")
        }
        assertEquals(HttpStatusCode.OK, log.status)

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
        assertEquals(HttpStatusCode.BadRequest, client.get("/pos-next/v1/service/pos-transactions/booked?source=NOWHERE") { bearerAuth(token) }.status)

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

        assertContains(write("DEFAULT", """[{"id":"$id","number":"T1","name":"Neu"}]"""), "\"OK\"")
        assertContains(write("DEFAULT", """[{"id":"$id","number":"T1","name":"Doppelt"}]"""), "\"ERROR\"")
        write("ADD_OR_UPDATE", """[{"id":"$id","name":"Geändert"}]""")
        val page = client.get("/pos-next/v1/master-data/tag?id=$id") { bearerAuth(token) }.bodyAsText()
        assertContains(page, "\"name\":\"Geändert\"")
        assertContains(page, "\"number\":\"T1\"")
        assertEquals(HttpStatusCode.BadRequest, client.post("/pos-next/v1/master-data/tag?writeMode=SOMETIMES") { bearerAuth(token) }.status)

        val filtered = client.get("/pos-next/v1/master-data/product") {
            bearerAuth(token)
            url.parameters.append("filters", """[{"type":"STRING","operator":"EQUAL","path":"number","value":"1001"}]""")
        }.bodyAsText()
        assertContains(filtered, "\"resultsTotal\":1")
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
        assertContains(unknownTag, "\"resultsTotal\":0")
    }
}
