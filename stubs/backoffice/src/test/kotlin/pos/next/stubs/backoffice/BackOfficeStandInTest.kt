package pos.next.stubs.backoffice

import cloud.apiv3.client.CloudApiClient
import cloud.apiv3.client.getKoronaAccount
import cloud.apiv3.client.getPointsOfSale
import cloud.apiv3.client.models.ApiClientException
import cloud.apiv3.client.receipts
import cloud.apiv3.model.AddOrUpdateResult
import cloud.apiv3.model.Pos
import cloud.apiv3.model.Receipt
import cloud.apiv3.store.CloudApiStore
import cloud.apiv3.store.dao.ProductDao
import cloud.apiv3.store.dao.documentDaos
import io.ktor.http.HttpStatusCode
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import java.net.ServerSocket
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.nio.file.Files
import java.util.UUID
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import pos.next.stubs.updateserver.UpdateServerStandIn

class BackOfficeStandInTest {
    @Test
    fun clientSyncsMasterDataAndSendsReceipts() = runBlocking {
        val data = BackOfficeData.load(defaultSeed())
        val port = ServerSocket(0).use { it.localPort }
        val updateServer = UpdateServerStandIn(dataDir = Files.createTempDirectory("kup").toFile())
        val server = embeddedServer(CIO, port = port, host = "127.0.0.1") { backOffice(data, "pos", "pos", updateServer) }.start()
        try {
            // the installation check wants a body at the base address; the updater's login is served at /kup
            val http = HttpClient.newHttpClient()
            val root = http.send(HttpRequest.newBuilder(URI("http://127.0.0.1:$port")).build(), HttpResponse.BodyHandlers.ofString())
            assertTrue(root.body().isNotBlank())
            val login = HttpRequest.newBuilder(URI("http://127.0.0.1:$port/kup/auth"))
                .POST(HttpRequest.BodyPublishers.ofString("{\"pid\":\"pos\",\"ts\":${System.currentTimeMillis()},\"signature\":\"AA==\"}")).build()
            assertEquals(HttpStatusCode.Unauthorized.value, http.send(login, HttpResponse.BodyHandlers.discarding()).statusCode())

            val client = CloudApiClient("http://127.0.0.1:$port/api/v3", data.accountId, "pos", "pos", ignoreUnknownKeys = true)
            assertEquals(true, client.getKoronaAccount().getKoronaAccount().testMode)

            // all master data arrives page by page (two objects a page) in the store's tables
            val store = CloudApiStore(client, "jdbc:sqlite:${Files.createTempDirectory("md").resolve("md.db")}", customizePageConfig = { pageSize = 2 })
            store.update(*documentDaos.keys.toTypedArray())
            assertEquals(listOf("1001", "1002", "1003"), ProductDao.getAll(asyncTx = store.db).map { it.number })
            assertEquals("Wasser 0,5 l", ProductDao.getActiveByNumber("1002", store.db)?.name)

            // a receipt of the coupled point of sale is kept and read back; another coupling id is refused
            val pointsOfSale = client.getPointsOfSale()
            val pos = pointsOfSale.getPointOfSale("demo-pos-token")
            pointsOfSale.updatePointOfSale(pos.id.toString(), Pos(couplingId = "coupling-1"))
            val receipt = Receipt(id = UUID.randomUUID(), number = "1")
            val results = pointsOfSale.addPointOfSaleReceipts(pos.id.toString(), listOf(receipt)) { couplingId = "coupling-1" }
            assertEquals(AddOrUpdateResult.StatusEnum.OK, results.single().status?.knownValue)
            assertEquals(receipt.id, client.receipts.getReceipts { number = "K1-1" }?.results?.single()?.id)
            assertEquals("K1-1", pointsOfSale.getPointOfSale(pos.id.toString()).lastReceiptNumber)
            val refused = assertFailsWith<ApiClientException> {
                pointsOfSale.addPointOfSaleReceipts(pos.id.toString(), listOf(Receipt(number = "2"))) { couplingId = "other" }
            }
            assertEquals(HttpStatusCode.Forbidden, refused.responseCode)
        } finally {
            server.stop()
        }
    }
}
