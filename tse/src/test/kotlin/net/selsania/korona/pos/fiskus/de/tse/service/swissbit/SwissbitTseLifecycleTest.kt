/*
 * Runs the local Swissbit TSE, built on a local store definition in a temporary directory, through
 * setup, signing, full and incremental export, credential changes, maintenance, decommissioning
 * and factory reset, and checks how a wrong admin PIN is handled. Full exports go to an in-memory
 * stream through the export helper, and tarNames reads the result back as a TAR archive.
 * Incremental exports go to the discard sink, because only their counters and state are checked.
 * Each credential change returns new authentication data that the following calls must use.
 */
package net.selsania.korona.pos.fiskus.de.tse.service.swissbit

import java.io.ByteArrayOutputStream
import java.nio.file.Path
import kotlin.io.path.exists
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
import net.selsania.korona.pos.fiskus.de.tse.service.TseMaintenanceService
import net.selsania.korona.pos.fiskus.de.tse.service.TseService
import net.selsania.korona.pos.fiskus.de.tse.service.TseService.IncrementalExportFeature.IncrementalExportStateData
import net.selsania.korona.pos.fiskus.de.tse.service.TseService.IncrementalExportFeature.MaxExportByteCount
import net.selsania.korona.pos.fiskus.de.tse.service.TseServiceException
import net.selsania.korona.pos.fiskus.de.tse.service.WorkingState
import net.selsania.korona.pos.fiskus.de.tse.service.signReceipt
import org.junit.jupiter.api.io.TempDir

class SwissbitTseLifecycleTest {

    private val client = ClientReference.of(StringClientId.fromString("till-1"), ClientUid.ZERO)
    private val authentication = AuthenticationData.of(
        Pin.Format.BCD.create("123456"), Pin.Format.BCD.create("12345"), Pin.Format.BCD.create("54321"))

    /**
     * Accepts every chunk and drops it, returning itself so further chunks can follow.
     */
    private val discard = object : TseService.ExportSink<RuntimeException> {
        override fun onNext(chunk: TseService.Chunk) = this
    }

    /**
     * Calls run with a sink that writes into memory, closes the sink, and returns the bytes
     * written.
     */
    private fun export(run: (TseService.ResourceExportSink<*>) -> Unit): ByteArray {
        val out = ByteArrayOutputStream()
        TseService.ResourceExportSink.toOutputStream(out).use(run)
        return out.toByteArray()
    }

    /** The names of the files in a TAR archive. */
    private fun tarNames(tar: ByteArray): List<String> {
        val names = mutableListOf<String>()
        var offset = 0
        // Walks the 512-byte TAR headers. It stops at a header whose first byte is zero, which
        // marks the end-of-archive blocks, or when fewer than 512 bytes remain.
        while (offset + 512 <= tar.size && tar[offset] != 0.toByte()) {
            // The name is the first 100 header bytes, with the NUL padding trimmed.
            names += String(tar, offset, 100).trimEnd('\u0000')
            // The size field at byte 124 holds 11 octal digits; 00000001274 parses as 700.
            val size = String(tar, offset + 124, 11).toLong(8)
            // Skips the header and the data rounded up to whole blocks: a size of 700 gives 1024,
            // so the next header lies 1536 bytes further on.
            offset += 512 + ((size + 511) / 512 * 512).toInt()
        }
        return names
    }

    @Test
    fun `a local TSE is set up, signs, exports, is maintained, decommissioned and reset`(@TempDir dir: Path) {
        val mount = dir.resolve("tse")
        SwissbitTseService(WormStoreDefinition.local(mount.toString())).use { tse ->
            assertTrue(SwissbitTseHubService.isMountPoint(mount))
            assertEquals(WorkingState.UNINITIALIZED, tse.queryState().result().workingState())

            val setup = tse.setup(authentication, client).result()
            assertEquals(WorkingState.INITIALIZED, setup.state().workingState())
            assertTrue(setup.state().miscellaneousInformation().any { it.name() == "tse_info.form_factor" })
            assertTrue(tse.hasSerialNumber(tse.queryState().tse().tseReference().serialNumber()))
            val finished = signReceipt(tse, authentication, client)
            assertEquals(3, finished.transactionData().signatureCounter().value())
            assertEquals(64, finished.transactionData().signature().value().toByteArray().size)
            assertTrue(finished.toQrCodeData().value().startsWith("V0;till-1;Kassenbeleg-V1;Beleg^11.90_"))
            assertEquals(listOf(), tse.listOpenTransactionReferences(client))
            tse.runSelfTest(client)

            val names = tarNames(export { tse.exportAll(it) })
            // The full export holds four files; the first and third are named for the
            // transaction's start and finish.
            assertEquals(4, names.size)
            assertTrue(names[0].contains("_Start_") && names[2].contains("_Finish_"), names.toString())
            // A 2048-byte cap stops the first incremental export after signature counter 1, with
            // data left over.
            val first = tse.exportIncremental(client, IncrementalExportStateData.EMPTY, MaxExportByteCount.of(2048), discard)
            assertEquals(1L to 1L, first.firstSignatureCounter() to first.lastSignatureCounter())
            assertFalse(first.allDataExported())
            // Continuing from the returned state exports counters 2 to 3 and reports everything
            // exported.
            val rest = tse.exportIncremental(client, first.incrementalState(), MaxExportByteCount.UNLIMITED, discard)
            assertEquals(2L to 3L, rest.firstSignatureCounter() to rest.lastSignatureCounter())
            assertTrue(rest.allDataExported())
            // Exporting again from the final state finds nothing new and returns that state
            // unchanged.
            assertEquals(rest.incrementalState(),
                tse.exportIncremental(client, rest.incrementalState(), MaxExportByteCount.UNLIMITED, discard).incrementalState())

            val changed = tse.changeOrUnblockAdminPin(authentication, Pin.Format.BCD.create("99999"), false).result()
            // The PUK change takes the authentication returned by the PIN change, and its own
            // result is used from here on.
            val newPuk = tse.changeAdminPuk(changed, Pin.Format.BCD.create("654321")).result()
            assertEquals(listOf(client), tse.listRegisteredClients(newPuk))
            assertFalse(tse.queryFirmawareUpdateState().available())
            // Updating from the bundled firmware also reports no update available, the same answer
            // as the query above.
            assertFalse(tse.updateFirmware(newPuk, client, TseMaintenanceService.FirmwareDataSource.BUNDLED).available())
            assertTrue(Path.of(tse.exportLifetimeMonitoringInformationTo(dir)).exists())

            assertEquals(WorkingState.DECOMMISSIONED, tse.decommission(newPuk, client).result().workingState())
            // A decommissioned TSE refuses new transactions with REPLACE_TSE; factoryReset then
            // returns it to UNINITIALIZED.
            val refused = assertFailsWith<TseServiceException> { tse.startTransaction(newPuk, client, finished.processData()) }
            assertEquals(ErrorRecoverTreatmentInstructions.REPLACE_TSE, refused.failure().treatmentInstructions())
            tse.factoryReset()
            assertEquals(WorkingState.UNINITIALIZED, tse.queryState().result().workingState())
        }
    }

    @Test
    fun `a wrong admin PIN is refused and a blocked one is unblocked with the PUK`(@TempDir dir: Path) {
        SwissbitTseService(WormStoreDefinition.local(dir.toString())).use { tse ->
            tse.setup(authentication, client)
            // The same credentials, with only the admin PIN replaced by a wrong one.
            val wrong = authentication.withAdminPin(Pin.Format.BCD.create("11111"))

            val refused = assertFailsWith<TseServiceException> { tse.listRegisteredClients(wrong) }
            assertTrue(refused.message!!.contains("AUTHENTICATION_FAILED"), refused.message)
            // without unblock, a wrong current PIN leaves the PIN unchanged and fails
            assertFailsWith<TseServiceException> { tse.changeOrUnblockAdminPin(wrong, Pin.Format.BCD.create("22222"), false) }
            // With unblock set, the change goes through despite the wrong current PIN, and the
            // returned authentication works for the listing below.
            val unblocked = tse.changeOrUnblockAdminPin(wrong, Pin.Format.BCD.create("22222"), true).result()
            tse.runSelfTest(client)
            assertEquals(listOf(client), tse.listRegisteredClients(unblocked))
        }
    }
}
