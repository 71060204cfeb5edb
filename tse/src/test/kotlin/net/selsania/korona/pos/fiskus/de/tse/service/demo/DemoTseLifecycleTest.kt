/*
 * Drives the demo TSE through its whole life and through the failure paths of the transaction
 * workflow. Every test builds its own DemoTseHubService and takes its uninitialized TSE, so no
 * state carries over between tests. The lifecycle test passes authentication data forward: the
 * result of the admin PIN change replaces the original for every later call, because the old data
 * is refused once the PIN has changed. The two failure tests show that Transaction.start reports a
 * refusing or throwing service as a failed transaction instead of throwing.
 */
package net.selsania.korona.pos.fiskus.de.tse.service.demo

import java.io.ByteArrayOutputStream
import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import net.selsania.korona.pos.fiskus.de.dsfinvk.StringClientId
import net.selsania.korona.pos.fiskus.de.tse.service.AuthenticationData
import net.selsania.korona.pos.fiskus.de.tse.service.AuthenticationData.Pin
import net.selsania.korona.pos.fiskus.de.tse.service.ClientReference
import net.selsania.korona.pos.fiskus.de.tse.service.ClientUid
import net.selsania.korona.pos.fiskus.de.tse.service.ErrorRecoverTreatmentInstructions
import net.selsania.korona.pos.fiskus.de.tse.service.RECEIPT
import net.selsania.korona.pos.fiskus.de.tse.service.TseService
import net.selsania.korona.pos.fiskus.de.tse.service.TseServiceException
import net.selsania.korona.pos.fiskus.de.tse.service.WorkingState
import net.selsania.korona.pos.fiskus.de.tse.service.WorkingStates
import net.selsania.korona.pos.fiskus.de.tse.service.signReceipt
import net.selsania.korona.pos.fiskus.de.tse.service.workflow.Transaction
import org.junit.jupiter.api.io.TempDir

class DemoTseLifecycleTest {

    private val client = ClientReference.of(StringClientId.fromString("till-1"), ClientUid.ZERO)
    private val authentication = AuthenticationData.of(
        Pin.Format.STRING.create("123456"), Pin.Format.STRING.create("1234"), Pin.Format.STRING.create("4321"))

    private fun uninitializedTse(hub: DemoTseHubService): DemoTseService {
        // Takes the hub's only uninitialized TSE; single fails when there are none or several.
        val info = hub.listAvailableTseInfos(WorkingStates.of(WorkingState.UNINITIALIZED)).single()
        return hub.queryTseServiceByReference(info.tseReference()).orElseThrow()
    }

    @Test
    fun `a demo TSE is set up, signs a receipt, is maintained, decommissioned and reset`(@TempDir dir: Path) {
        val hub = DemoTseHubService()
        val tse = uninitializedTse(hub)

        assertEquals(WorkingState.INITIALIZED, tse.setup(authentication, client).result().state().workingState())
        val finished = signReceipt(tse, authentication, client)
        // The assertion expects the counter at 3 after signReceipt's start, update and finish on a
        // freshly set-up TSE.
        assertEquals(3, finished.transactionData().signatureCounter().value())
        assertEquals(1, finished.transactionData().transactionReference().number().value())
        // The QR data is expected to carry the client id till-1 and the 11.90 total of RECEIPT.
        assertTrue(finished.toQrCodeData().value().startsWith("V0;till-1;Kassenbeleg-V1;Beleg^11.90_"))
        assertEquals(listOf(), tse.listOpenTransactionReferences(client))
        assertEquals(3, tse.runSelfTest(client).result().createdSignaturesLevel().value())

        val changed = tse.changeOrUnblockAdminPin(authentication, Pin.Format.STRING.create("5678"), false).result()
        assertFailsWith<TseServiceException> { tse.listRegisteredClients(authentication) }
        assertEquals(listOf(client), tse.listRegisteredClients(changed))

        val out = ByteArrayOutputStream()
        // use closes the sink once exportAll returns; the demo TSE writes the text DEMO as its
        // whole export.
        TseService.ResourceExportSink.toOutputStream(out).use { tse.exportAll(it) }
        assertEquals("DEMO", out.toString(Charsets.UTF_8))
        val maintenance = tse.maintenance().orElseThrow()
        assertFalse(maintenance.queryFirmawareUpdateState().available())
        assertEquals("none", maintenance.exportLifetimeMonitoringInformationTo(dir))

        assertEquals(WorkingState.DECOMMISSIONED, tse.decommission(changed, client).result().workingState())
        // A decommissioned TSE refuses a new setup, and the failure tells the caller to replace
        // the TSE; only factoryReset below brings it back to UNINITIALIZED.
        val refused = assertFailsWith<TseServiceException> { tse.setup(changed, client) }
        assertEquals(ErrorRecoverTreatmentInstructions.REPLACE_TSE, refused.failure().treatmentInstructions())
        tse.factoryReset()
        assertEquals(WorkingState.UNINITIALIZED, tse.queryState().result().workingState())
    }

    @Test
    fun `a transaction the TSE refuses comes back failed and keeps the refusal`() {
        val tse = uninitializedTse(DemoTseHubService())
        tse.setup(authentication, client)

        // The set-up TSE refuses IDENTITY authentication, and start returns a failed transaction
        // that holds the message instead of throwing.
        val open = Transaction.start(AuthenticationData.IDENTITY, client) { tse }

        assertTrue(open.isFailed)
        assertEquals("Authentication failed", open.failure().orElseThrow().message())
        // Finishing the failed transaction with valid authentication succeeds, so a failed start
        // does not block the receipt.
        val retried = open.finish(authentication, client, RECEIPT) { tse }
        assertFalse(retried.isFailed, retried.toString())
    }

    @Test
    fun `a transaction whose service fails with an unchecked exception comes back failed`() {
        // The Source lambda throws before any TSE is reached; the unchecked exception becomes the
        // failure's message, with CALL_SUPPORT as the treatment.
        val open = Transaction.start(authentication, client) { throw IllegalStateException("No TSE connected") }

        assertTrue(open.isFailed)
        assertEquals("No TSE connected", open.failure().orElseThrow().message())
        assertEquals(ErrorRecoverTreatmentInstructions.CALL_SUPPORT, open.failure().orElseThrow().treatmentInstructions())
    }
}
