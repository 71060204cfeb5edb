/*
 * Checks each fiscal back end, and one card terminal, against local stubs, starting a fresh core
 * for each test. withCore loads the seeded back office and lets a test change it. It then merges
 * the given JSON into POS 1, couples the POS, logs in the cashier and runs the test body, stopping
 * core and server afterwards. sell adds two of item 1001 and pays the full gross with one payment
 * method. signedSale finishes such a cash sale and returns the fiscal service and the archived end
 * transaction, after checking for a non-empty signature and a counter above the start's.
 */
package net.selsania.korona.pos.next.core

import com.sun.net.httpserver.HttpServer
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import java.math.BigDecimal
import java.math.BigInteger
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.URI
import java.net.URLDecoder
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.nio.file.Files
import java.util.UUID
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNotNull
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import net.selsania.korona.pos.next.core.data.models.Reference
import net.selsania.korona.pos.next.core.data.models.fiscal.FiscalTransaction
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.data.store.dao.core.SalesTransactionArchiveDao
import net.selsania.korona.pos.next.core.fiscalization.FiscalService
import net.selsania.korona.pos.next.core.fiscalization.germany.GermanyFiscalService
import net.selsania.korona.pos.next.core.fiscalization.retailforce.RetailforceFiscalService
import net.selsania.korona.pos.next.core.manager.CashierManager
import net.selsania.korona.pos.next.core.manager.DeviceManager
import net.selsania.korona.pos.next.core.manager.FiscalizationManager
import net.selsania.korona.pos.next.core.manager.PaymentManager
import net.selsania.korona.pos.next.core.manager.PosManager
import net.selsania.korona.pos.next.core.manager.SaleManager
import net.selsania.korona.pos.next.core.manager.TransactionManager
import net.selsania.korona.pos.next.core.utils.Database
import org.junit.jupiter.api.Test
import pos.next.stubs.backoffice.BackOfficeData
import pos.next.stubs.backoffice.backOffice
import pos.next.stubs.backoffice.defaultSeed
import stubs.fiskaly.fiskalyServer

/**
 * The back ends beside the demo TSE and the ZVT terminal, each chosen by the POS 1 of the back
 * office: the fiscal services sign a finished cash sale, each signature counted on from the one
 * before; a Dejavoo card terminal of the device profile authorises a card payment.
 */
class FiscalAndCardBackEndsTest {
    private val posId = UUID.fromString("00000000-0000-4000-8000-000000000040")
    private val cashierId = UUID.fromString("00000000-0000-4000-8000-000000000030")

    @Test
    fun fiskalyTssOfTheFiscalUnitSignsTheSale() {
        val fiskalyPort = ServerSocket(0).use { it.localPort }
        // The fiskaly stub runs on its own free port and accepts the key and secret used below.
        val fiskaly = fiskalyServer(fiskalyPort, "key", "secret").start()
        try {
            // the back office made the TSS and keeps it as the fiscal unit of the POS
            val api = "http://127.0.0.1:$fiskalyPort/api/v2"
            val tssId = UUID.randomUUID()
            // The test talks to the stub directly, as the back office would: it gets a token, then
            // creates the TSS under a random id. The serial_number and admin_puk of the reply go
            // into the fiscal unit record.
            val token = call("POST", "$api/auth", """{"api_key": "key", "api_secret": "secret"}""")["access_token"]!!.jsonPrimitive.content
            val tss = call("PUT", "$api/tss/$tssId", "{}", token)
            // The POS names the unit only by id, so the core must find the fiscal_unit record put
            // in by the seed lambda, which runs before the POS JSON is merged.
            val (service, signed) = signedSale("""{"fiscalServiceType": "DE_TSE_FISKALY", "fiscalUnit": {"id": "$tssId"}}""") { data ->
                data.put("fiscal_unit", json("""{"id": "$tssId", "number": "${tss.text("serial_number")}", "type": "FISKALY",
                    "remoteUrl": "$api", "apiKey": "key", "apiSecret": "secret", "adminPuk": "${tss.text("admin_puk")}", "adminPin": "246810"}"""))
            }
            assertIs<GermanyFiscalService>(service)
            // The serial number the stub gave the TSS becomes the fiscal unit number on the
            // signature.
            assertEquals(tss.text("serial_number"), signed.fiscalUnit?.number)
            assertEquals("Kassenbeleg-V1", signed.processType)
        } finally {
            fiskaly.stop()
        }
    }

    @Test
    fun swissbitLanTseOfThePreConfigurationSignsTheSale() {
        // a LAN box of the simulated worm device in a folder (a file: url); its first TSE is chosen
        val box = Files.createTempDirectory("worm-lan").toUri()
        // lateinit because withCore creates the back office data inside; the seed lambda captures
        // it for the checks after the sale.
        lateinit var data: BackOfficeData
        val (service, signed) = signedSale("""{"fiscalServiceType": "DE_TSE_SWISSBIT", "fiscalUnitPreConfiguration": {"adminPin": "12345",
            "adminPuk": "123456", "timeAdminPin": "54321", "remoteUrl": "$box", "apiKey": "key", "apiSecret": "secret"}}""") { data = it }
        assertIs<GermanyFiscalService>(service)
        assertEquals(service.queryFiscalUnit().number, signed.fiscalUnit?.number)
        assertEquals("Kassenbeleg-V1", signed.processType)
        // setup exports the unit and names it on the POS by number; the back office keeps the unit's id there
        val unitId = data.findByNumber("fiscal_unit", signed.fiscalUnit!!.number)!!["id"]
        // Both ids are compared as JSON elements, so the POS's fiscalUnit object must carry the
        // same id as the exported unit record.
        assertEquals(unitId, (data.findByNumber("pos", "1")!!["fiscalUnit"] as JsonObject)["id"])
    }

    @Test
    fun retailforceClientOfThePreConfigurationSignsTheSale() {
        // The remoteUrl carries a fresh random UUID on each run; the test expects the client id to
        // be the POS id and the first signature to have counter 1.
        val (service, signed) = signedSale("""{"fiscalServiceType": "RETAILFORCE", "fiscalUnitPreConfiguration":
            {"remoteUrl": "retailforce:${UUID.randomUUID()}", "apiKey": "key", "apiSecret": "secret"}}""")
        assertIs<RetailforceFiscalService>(service)
        assertEquals(posId.toString(), signed.clientId)
        assertEquals(1L, signed.signatureCounter)
    }

    @Test
    fun demoTseSignsTheReversalOfASaleWithItsOwnCounter() = withCore("""{"fiscalUnitPreConfiguration": {}}""") {
        val transactions = get<TransactionManager>()
        val paid = sell("1")
        transactions.finishTransaction(paid).getOrThrow()
        val signed = assertNotNull(SalesTransactionArchiveDao.findOneById(paid.id, coreDatabase))
        // The void takes the archived, signed sale. The reversal is found through the original's
        // reversedReceiptReference, and it must be marked as a reversal and carry a higher
        // counter.
        transactions.voidTransaction(signed, posId, forceVoid = false).getOrThrow()
        val reversalId = assertNotNull(SalesTransactionArchiveDao.findOneById(paid.id, coreDatabase)?.reversedReceiptReference).id
        val reversal = assertNotNull(SalesTransactionArchiveDao.findOneById(reversalId, coreDatabase))
        assertTrue(reversal.reversal)
        assertTrue(reversal.endFiscalTransaction!!.signatureCounter!! > signed.endFiscalTransaction!!.signatureCounter!!)
    }

    @Test
    fun dejavooTerminalOfTheProfileAuthorisesTheCardPayment() {
        // the terminal's CGI on 127.0.0.1 approves the amount of the request for the card ending 1111
        val terminal = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/cgi.html") { exchange ->
                val request = URLDecoder.decode(exchange.requestURI.rawQuery.substringAfter("TerminalTransaction="), Charsets.UTF_8)
                fun field(name: String) = Regex("<$name>([^<]*)</$name>").find(request)?.groupValues?.get(1)
                // The reply echoes the InvNum and Amount of the request and answers with
                // RegisterId 7 and a card ending 1111, so the checks below can tell what the core
                // sent.
                val answer = ("<xmp><response><RefId>1</RefId><RegisterId>7</RegisterId><InvNum>${field("InvNum")}</InvNum><ResultCode>0</ResultCode>" +
                    "<RespMSG>APPROVED</RespMSG><Message>Approved</Message><AuthCode>A5</AuthCode><PNRef>P1</PNRef><PaymentType>Credit</PaymentType><TransType>Sale</TransType>" +
                    "<ExtData>Amount=${field("Amount")},TotalAmt=${field("Amount")},AcntLast4=1111</ExtData></response></xmp>").toByteArray()
                exchange.responseHeaders.add("Content-Type", "text/xml")
                // The exact body length is sent before the body is written.
                exchange.sendResponseHeaders(200, answer.size.toLong())
                exchange.responseBody.use { it.write(answer) }
            }
            start()
        }
        try {
            val address = "127.0.0.1:${terminal.address.port}"
            // The profile change runs in the seed step, before POS 1 gets the empty JSON and
            // before coupling; registerId 7 matches the stub's RegisterId.
            withCore("{}", { data ->
                data.merge("pos_profile", data.findByNumber("pos_profile", "1")!!, json("""{"deviceProfileConfigurations": [
                    {"device": "DEJAVOO_CREDIT_AUTHORIZATION_TERMINAL", "port": "NETWORK", "portParameter": "$address", "deviceParameters": [
                     {"parameterKey": "registerId", "parameterValue": "7"}, {"parameterKey": "keyPassphrase", "parameterValue": "secret"},
                     {"parameterKey": "address", "parameterValue": "$address"}]}]}"""))
            }) {
                // Rebuilding the devices after login creates the Dejavoo terminal from the changed
                // profile.
                get<DeviceManager>().reInitPosDevices(posId)
                val paid = sell("2")
                val authorization = assertNotNull(paid.payments.single().authorization)
                // Paying 4.50 through method 2 settles 450 cents, the amount the stub echoed. The
                // slip number equals the sale number only because the stub returns the InvNum it
                // received.
                assertEquals(BigInteger.valueOf(450), authorization.settledAmountCent)
                assertEquals(paid.number, authorization.slipNumber)
                assertTrue(authorization.accountNumber!!.endsWith("1111"))
            }
        } finally {
            terminal.stop(0)
        }
    }

    /**
     * Starts the core against a back office whose POS 1 takes [pos] (after [seed] changed the
     * data), couples the POS, logs the cashier in and runs [block].
     */
    private fun <T> withCore(pos: String, seed: (BackOfficeData) -> Unit = {}, block: suspend PosNext.() -> T): T {
        val data = BackOfficeData.load(defaultSeed())
        // seed runs before the POS merge, so a seed can add records that the POS JSON refers to,
        // such as the fiscal unit of the fiskaly test.
        seed(data)
        data.merge("pos", data.findByNumber("pos", "1")!!, json(pos))
        val port = ServerSocket(0).use { it.localPort }
        val server = embeddedServer(CIO, port = port, host = "127.0.0.1") { backOffice(data, "pos", "pos") }.start()
        val posNext = startPosNext(port, data, Database(), listeners = listOf(
            activePosProfileListener,
        ))
        try {
            // The test body runs in the same runBlocking as coupling and login. The finally block
            // shuts down core and server after the body returns, and also when an assertion fails.
            return runBlocking {
                assertEquals(PosManager.CouplingResult.Success(posId), posNext.get<PosManager>().coupling("demo-pos-token", UUID.randomUUID(), "till-token"))
                posNext.get<CashierManager>().authorizeCashier(posId, "1234", null).getOrThrow()
                posNext.block()
            }
        } finally {
            posNext.shutdownWithDatabases()
            server.stop()
        }
    }

    /** Two coffees (4.50 after the seed's discount), paid in full by the payment method [paymentMethod]. */
    private suspend fun PosNext.sell(paymentMethod: String): SalesTransaction {
        val transactions = get<TransactionManager>()
        val sale = get<SaleManager>()
            .addSaleToTransaction(transactions.currentTransaction(posId, cashierId), BigDecimal(2), Reference.Number("1001"))
            .getOrThrow()
        val paying = transactions.switchTransactionState(sale, SalesTransaction.TransactionState.PAYMENT).getOrThrow()
        // A single payment covers the whole gross total, so the sale is fully paid; gross must not
        // be null here.
        return get<PaymentManager>().addPaymentToSalesTransaction(paying, Reference.Number(paymentMethod), paying.total.gross!!).getOrThrow()
    }

    /**
     * A cash sale finished under the POS [pos]: the fiscal service of the POS and the end fiscal
     * transaction of the archived sale, checked to be signed after the start.
     */
    private fun signedSale(pos: String, seed: (BackOfficeData) -> Unit = {}): Pair<FiscalService, FiscalTransaction> = withCore(pos, seed) {
        val service = assertNotNull(get<FiscalizationManager>().findFiscalService(posId))
        val paid = sell("1")
        get<TransactionManager>().finishTransaction(paid).getOrThrow()
        val archived = assertNotNull(SalesTransactionArchiveDao.findOneById(paid.id, coreDatabase))
        val started = assertNotNull(archived.startFiscalTransaction)
        val signed = assertNotNull(archived.endFiscalTransaction)
        assertTrue(signed.failed != true && signed.signature?.byteArray?.isNotEmpty() == true, signed.toString())
        // A start transaction without a counter counts as 0, so then the end counter only has to
        // be positive.
        assertTrue(signed.signatureCounter!! > (started.signatureCounter ?: 0), "$started $signed")
        service to signed
    }

    /**
     * Throws when the key is missing or its value is not a primitive.
     */
    private fun JsonObject.text(key: String) = this[key]!!.jsonPrimitive.content

    private fun call(method: String, url: String, body: String, token: String? = null): JsonObject {
        // Sends the body with the given method and adds a Bearer header only when a token is
        // given; the reply body is parsed as a JSON object.
        val request = HttpRequest.newBuilder(URI.create(url)).method(method, HttpRequest.BodyPublishers.ofString(body))
            .header("Content-Type", "application/json")
            .apply { token?.let { header("Authorization", "Bearer $it") } }.build()
        return json(HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body())
    }
}
