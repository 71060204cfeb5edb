package net.selsania.korona.pos.payment.device

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

/**
 * A plain HTTP stand-in for a terminal or payment host on 127.0.0.1: the handler gets the request
 * path and body and gives the status and body of the answer.
 */
class StandInHost(handler: (path: String, body: String) -> Pair<Int, String>) : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val body = exchange.requestBody.readAllBytes().toString(Charsets.UTF_8)
            val path = exchange.requestURI.toString()
            val (status, answer) = handler(path, body)
            val bytes = answer.toByteArray()
            val trimmed = answer.trimStart()
            exchange.responseHeaders.add(
                "Content-Type",
                if (trimmed.startsWith("{")) "application/json" else if (trimmed.startsWith("<")) "text/xml" else "text/plain",
            )
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        start()
    }

    val address: String get() = "127.0.0.1:${server.address.port}"

    override fun close() = server.stop(0)
}
