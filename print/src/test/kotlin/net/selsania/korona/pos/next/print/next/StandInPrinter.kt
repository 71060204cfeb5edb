package net.selsania.korona.pos.next.print.next

import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.ServerSocket
import kotlin.concurrent.thread

/**
 * A plain network printer stand-in on 127.0.0.1: it keeps the bytes of each connection and, when
 * given a status byte, answers every connection with it.
 */
class StandInPrinter(private val answer: Byte? = null) : AutoCloseable {
    private val server = ServerSocket(0, 5, InetAddress.getLoopbackAddress())
    val port: Int get() = server.localPort
    val connections = mutableListOf<ByteArray>()

    init {
        thread(isDaemon = true) {
            runCatching {
                while (true) {
                    server.accept().use { socket ->
                        answer?.let { socket.getOutputStream().apply { write(it.toInt()); flush() } }
                        val bytes = ByteArrayOutputStream().also { socket.getInputStream().copyTo(it) }.toByteArray()
                        synchronized(connections) { connections += bytes }
                    }
                }
            }
        }
    }

    /** The bytes of all connections so far, waiting until [count] connections have ended. */
    fun received(count: Int = 1): List<ByteArray> {
        val until = System.currentTimeMillis() + 10_000
        while (synchronized(connections) { connections.size } < count && System.currentTimeMillis() < until) Thread.sleep(20)
        return synchronized(connections) { connections.toList() }
    }

    override fun close() = server.close()
}
