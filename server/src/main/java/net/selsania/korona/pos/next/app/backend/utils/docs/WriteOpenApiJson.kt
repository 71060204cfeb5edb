/*
 * Fetches the running server's Swagger JSON from localhost on the given port, strips every
 * "/definitions" substring, writes it to openapi.json and then stops the server.
 */
package net.selsania.korona.pos.next.app.backend.utils.docs

import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.netty.NettyApplicationEngine
import java.nio.file.Paths
import kotlin.io.path.writeText

suspend fun writeOpenApiJson(outputFolder: String, server: EmbeddedServer<NettyApplicationEngine, NettyApplicationEngine.Configuration>, port: Int) {
    val jsonPath = Paths.get("$outputFolder/openapi.json")
    val content = HttpClient().use { client ->
        client.get("http://127.0.0.1:$port/swagger/api.json").bodyAsText()
    }.replace("/definitions", "")
    jsonPath.writeText("$content\n")
    // Reached only after the file is written, so a failed request or write throws before the
    // server is stopped.
    server.stop()
}
