/*
 * Runs the core against an in-process back office stub on loopback and checks that the coupling
 * state on both sides is brought back in line. The first test couples and stops the core. It then
 * deletes core.db and starts again in the same working directory, and expects the back office to
 * show the till uncoupled and the coupling file to no longer name it. The second test makes
 * coupling fail by removing the till's receipt number prefix and expects the back office flag to
 * be false. It then supplies the prefix and expects the same core instance to couple.
 */
package net.selsania.korona.pos.next.core

import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import java.net.ServerSocket
import java.nio.file.Files
import java.util.UUID
import kotlin.io.path.deleteIfExists
import kotlin.io.path.readText
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import net.selsania.korona.pos.next.core.manager.PosManager
import net.selsania.korona.pos.next.core.utils.Database
import pos.next.stubs.backoffice.BackOfficeData
import pos.next.stubs.backoffice.backOffice
import pos.next.stubs.backoffice.defaultSeed

/**
 * A till coupled before the core database was lost: the next start decouples it at the back
 * office and drops it from the coupling file. A coupling that fails after the back office took it
 * is undone there, so that the till can couple again.
 */
class CoupledPosMergeTest {
    @Test
    fun aCouplingThatOnlyTheFileKnowsIsUndone() = runBlocking {
        val data = BackOfficeData.load(defaultSeed())
        // Binds port 0 to get a free port number and closes that socket at once, so the embedded
        // server can bind the number right after.
        val port = ServerSocket(0).use { it.localPort }
        val server = embeddedServer(CIO, port = port, host = "127.0.0.1") { backOffice(data, "pos", "pos") }.start()
        val dir = Files.createTempDirectory("posnext")
        try {
            val posId = UUID.fromString("00000000-0000-4000-8000-000000000040")
            // Both starts get the same temporary directory, so the second start sees the coupling
            // file the first one wrote while its core.db is gone.
            val first = startPosNext(port, data, Database(), dir)
            first.get<PosManager>().coupling("demo-pos-token", UUID.randomUUID(), "till-token")
            assertEquals("true", data.get("pos", posId.toString())!!.getValue("coupled").jsonPrimitive.content)
            first.shutdownWithDatabases()
            // The core is shut down first so its databases are closed before core.db is deleted;
            // deleteIfExists does not throw if the file is already missing.
            first.accountWorkingDir.resolve("core.db").deleteIfExists()

            val second = startPosNext(port, data, Database(), dir)
            assertEquals("false", data.get("pos", posId.toString())!!.getValue("coupled").jsonPrimitive.content)
            // readText throws if the coupling file is absent, so this also requires that the
            // second start kept the file and only dropped this POS from it.
            assertEquals(false, second.coupledPosInfoPath.readText().contains(posId.toString()))
            second.shutdownWithDatabases()
        } finally {
            server.stop()
        }
    }

    @Test
    fun aCouplingThatFailsAfterTheBackOfficeTookItCanBeTriedAgain() = runBlocking {
        val data = BackOfficeData.load(defaultSeed())
        val posId = UUID.fromString("00000000-0000-4000-8000-000000000040")
        // the till has no receipt number prefix yet
        data.put("pos", JsonObject(data.get("pos", posId.toString())!! - "receiptNumberPrefix"))
        val port = ServerSocket(0).use { it.localPort }
        val server = embeddedServer(CIO, port = port, host = "127.0.0.1") { backOffice(data, "pos", "pos") }.start()
        try {
            val posNext = startPosNext(port, data, Database())
            val failed = posNext.get<PosManager>().coupling("demo-pos-token", UUID.randomUUID(), "till-token")
            assertEquals(PosManager.CouplingResult.Failure(PosManager.CouplingResult.Failure.Cause.COUPLING_FAILED), failed)
            // The back office accepted the coupling before it failed in the core; false here shows
            // the core undid it there.
            assertEquals("false", data.get("pos", posId.toString())!!.getValue("coupled").jsonPrimitive.content)
            // with the prefix given in the back office, the next try couples
            data.merge("pos", data.get("pos", posId.toString())!!, json("""{"receiptNumberPrefix": "K1"}"""))
            // Same core instance and till token as the failed try, with a fresh random id; the
            // success carries the POS id of the back office record.
            assertEquals(PosManager.CouplingResult.Success(posId), posNext.get<PosManager>().coupling("demo-pos-token", UUID.randomUUID(), "till-token"))
            posNext.shutdownWithDatabases()
        } finally {
            server.stop()
        }
    }
}
