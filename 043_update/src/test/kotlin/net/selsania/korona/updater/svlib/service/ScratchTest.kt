package net.selsania.korona.updater.svlib.service

import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import java.nio.file.Files
import java.util.UUID
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import net.selsania.korona.update.enums.UpdateServiceType
import net.selsania.korona.updater.shared.client.httpClientDownloader
import net.selsania.korona.updater.shared.models.PosConfig
import net.selsania.korona.updater.shared.models.UpdateServiceExecutionContext
import org.junit.jupiter.api.Test
import pos.next.stubs.updateserver.UpdateServerStandIn

class ScratchTest {
    @Test
    fun scratch() {
        val standIn = UpdateServerStandIn(dataDir = Files.createTempDirectory("us").toFile())
        val base = standIn.start()
        val id = standIn.addFile("abc".toByteArray())
        val ctx = UpdateServiceExecutionContext(Files.createTempDirectory("app"), UpdateServiceType.SERVICE_PROGRAM_LITE, "X",
            PosConfig(base, "e", UUID.randomUUID(), UUID.randomUUID()), "1", ktorLogLevel = io.ktor.client.plugins.logging.LogLevel.ALL)
        println("A")
        val client = httpClientDownloader(ctx)
        println("B")
        runBlocking { withTimeout(10000) { println(client.get("$base/kup/file/$id").bodyAsText()) } }
        println("C")
    }
}
