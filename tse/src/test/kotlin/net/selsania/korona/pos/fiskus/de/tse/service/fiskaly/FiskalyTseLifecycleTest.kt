/*
 * Runs the cloud TSE implementation against a local stub server, started on a free port for each
 * test instance and stopped after each test. A TSS is first created through FiskalySignService, so
 * the hub's listing has one uninitialized TSS to find. Its PUK becomes the first PIN of the
 * authentication data. The lifecycle test then discovers, sets up, signs, changes the admin PIN
 * and decommissions. The second test shows that a wrong API secret makes the hub throw.
 */
package net.selsania.korona.pos.fiskus.de.tse.service.fiskaly

import java.net.ServerSocket
import java.net.URI
import java.util.UUID
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue
import net.selsania.korona.pos.fiskus.de.dsfinvk.StringClientId
import net.selsania.korona.pos.fiskus.de.tse.service.AuthenticationData
import net.selsania.korona.pos.fiskus.de.tse.service.AuthenticationData.Pin
import net.selsania.korona.pos.fiskus.de.tse.service.ClientReference
import net.selsania.korona.pos.fiskus.de.tse.service.ClientUid
import net.selsania.korona.pos.fiskus.de.tse.service.TseHubServiceException
import net.selsania.korona.pos.fiskus.de.tse.service.TseServiceException
import net.selsania.korona.pos.fiskus.de.tse.service.WorkingState
import net.selsania.korona.pos.fiskus.de.tse.service.WorkingStates
import net.selsania.korona.pos.fiskus.de.tse.service.fiskaly.api.FiskalySignService
import net.selsania.korona.pos.fiskus.de.tse.service.signReceipt
import stubs.fiskaly.fiskalyServer

class FiskalyTseLifecycleTest {

    /**
     * Binding port 0 picks a free port, which is released at once so the stub server can take it.
     */
    private val port = ServerSocket(0).use { it.localPort }
    private val server = fiskalyServer(port, "key", "secret").start()
    private val baseUrl = URI.create("http://127.0.0.1:$port/api/v2")
    private val clientUuid = UUID.randomUUID()
    /**
     * The same UUID serves as both the client id and the ClientUid, so the QR data below carries
     * it.
     */
    private val client = ClientReference.of(StringClientId.fromString(clientUuid.toString()), ClientUid.of(clientUuid))

    @AfterTest
    fun stop() = server.stop(0, 0)

    /** A new TSS, as the cloud's admin console makes it; its PUK comes with it. */
    private fun newTss(): String =
        FiskalySignService.create(baseUrl, "key", "secret", 2000, 2000).tssCreate(UUID.randomUUID().toString()).orElseThrow().admin_puk!!

    @Test
    fun `a cloud TSE is found, set up, signs a receipt and is decommissioned`() {
        val authentication = AuthenticationData.of(Pin.Format.STRING.create(newTss()), Pin.Format.STRING.create("123456"), Pin.Format.STRING.create(""))
        val hub = FiskalyTseHubService("key", "secret", baseUrl)
        val info = hub.listAvailableTseInfos(WorkingStates.of(WorkingState.UNINITIALIZED)).single()
        val tse = hub.queryTseServiceByReference(info.tseReference()).orElseThrow()

        tse.setup(authentication, client)
        assertEquals(WorkingState.INITIALIZED, tse.queryState().result().workingState())
        assertEquals(listOf(client), tse.listRegisteredClients(authentication))
        val finished = signReceipt(tse, authentication, client)
        assertEquals(3, finished.transactionData().signatureCounter().value())
        assertEquals(64, finished.transactionData().signature().value().toByteArray().size)
        assertTrue(finished.toQrCodeData().value().startsWith("V0;$clientUuid;Kassenbeleg-V1;Beleg^11.90_"))
        assertEquals(listOf(), tse.listOpenTransactionReferences(client))

        val changed = tse.changeOrUnblockAdminPin(authentication, Pin.Format.STRING.create("654321"), false).result()
        // The returned authentication carries the new admin PIN, and later calls use it instead of
        // the original.
        assertEquals("654321", changed.adminPin().toString())
        // A PUK change to "1" is expected to be refused.
        assertFailsWith<TseServiceException> { tse.changeAdminPuk(changed, Pin.Format.STRING.create("1")) }

        assertEquals(WorkingState.DECOMMISSIONED, tse.decommission(changed, client).result().workingState())
        // After decommissioning, the hub lists the same reference under DECOMMISSIONED.
        assertEquals(info.tseReference(), hub.listAvailableTseInfos(WorkingStates.of(WorkingState.DECOMMISSIONED)).single().tseReference())
        // The decommissioned TSE refuses to start a new transaction.
        assertFailsWith<TseServiceException> { tse.startTransaction(changed, client, finished.processData()) }
    }

    @Test
    fun `a wrong api secret is refused`() {
        // A TSS is created first so the listing would have something to return; unlike the LAN
        // hub, which lists nothing for a wrong token, this hub throws.
        newTss()
        assertFailsWith<TseHubServiceException> {
            FiskalyTseHubService("key", "wrong", baseUrl).listAvailableTseInfos(WorkingStates.all())
        }
    }
}
