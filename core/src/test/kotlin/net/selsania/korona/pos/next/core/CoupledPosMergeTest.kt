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
import kotlinx.serialization.json.jsonPrimitive
import net.selsania.korona.pos.next.core.manager.PosManager
import net.selsania.korona.pos.next.core.utils.Database
import pos.next.stubs.backoffice.BackOfficeData
import pos.next.stubs.backoffice.backOffice
import pos.next.stubs.backoffice.defaultSeed

/**
 * A till coupled before the core database was lost: the next start decouples it at the back
 * office and drops it from the coupling file.
 */
class CoupledPosMergeTest {
    @Test
    fun aCouplingThatOnlyTheFileKnowsIsUndone() = runBlocking {
        val data = BackOfficeData.load(defaultSeed())
        val port = ServerSocket(0).use { it.localPort }
        val server = embeddedServer(CIO, port = port, host = "127.0.0.1") { backOffice(data, "pos", "pos") }.start()
        val dir = Files.createTempDirectory("posnext")
        try {
            val posId = UUID.fromString("00000000-0000-4000-8000-000000000040")
            val first = startPosNext(port, data, Database(), dir)
            first.get<PosManager>().coupling("demo-pos-token", UUID.randomUUID(), "till-token")
            assertEquals("true", data.get("pos", posId.toString())!!.getValue("coupled").jsonPrimitive.content)
            first.shutdownWithDatabases()
            first.accountWorkingDir.resolve("core.db").deleteIfExists()

            val second = startPosNext(port, data, Database(), dir)
            assertEquals("false", data.get("pos", posId.toString())!!.getValue("coupled").jsonPrimitive.content)
            assertEquals(false, second.coupledPosInfoPath.readText().contains(posId.toString()))
            second.shutdownWithDatabases()
        } finally {
            server.stop()
        }
    }
}
