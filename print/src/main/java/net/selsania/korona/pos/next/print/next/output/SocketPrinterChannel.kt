/*
 * Opens a TCP connection to a network printer through Ktor sockets and hands the caller a device
 * that owns every resource it made. connect creates a selector, connects with a 10 second socket
 * timeout, then opens read and write channels on the socket. All four are bundled into
 * PrinterDevice, and the caller must close it to free them. Methods that write and then read pause
 * 100 ms between the two steps.
 */
package net.selsania.korona.pos.next.print.next.output

import io.ktor.network.selector.ActorSelectorManager
import io.ktor.network.sockets.Socket
import io.ktor.network.sockets.aSocket
import io.ktor.network.sockets.openReadChannel
import io.ktor.network.sockets.openWriteChannel
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.ByteWriteChannel
import io.ktor.utils.io.cancel
import io.ktor.utils.io.readByte
import io.ktor.utils.io.readByteArray
import io.ktor.utils.io.writeFully
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay

/**
 * The [SocketPrinterChannel] is responsible for opening a connection to a
 * network printer.
 *
 * @param host IP of the printer, e.g. `127.0.0.1`.
 * @param port Port of the printer, e.g. `9100`
 */
class SocketPrinterChannel(
    val host: String,
    val port: Int,
) : PrinterChannel {

    /**
     * Each call creates its own selector on the IO dispatcher, so concurrent connections never
     * share one.
     */
    override suspend fun connect(): PrinterChannel.Channel {
        val selectorManager = ActorSelectorManager(Dispatchers.IO)
        val printerSocket = try {
            aSocket(selectorManager).tcp().connect(
                hostname = host,
                port = port,
            ) {
                // 10 seconds socket timeout
                socketTimeout = 10_000
            }
        } catch (e: Throwable) {
            // No device exists yet to take ownership of the selector, so it is closed here before
            // the connect error is rethrown.
            selectorManager.close()
            throw e
        }

        val readChannel = printerSocket.openReadChannel()
        // With autoFlush each writeFully reaches the socket without a separate flush call.
        val writeChannel = printerSocket.openWriteChannel(autoFlush = true)

        return PrinterDevice(
            selectorManager,
            printerSocket,
            readChannel,
            writeChannel
        )
    }

    override fun connectionConfiguration() = "Host: $host, Port: $port"

    class PrinterDevice(
        val selectorManager: ActorSelectorManager,
        val printerSocket: Socket,
        val readChannel: ByteReadChannel,
        val writeChannel: ByteWriteChannel
    ) : PrinterChannel.Channel {

        /**
         * Releases resources from the inside out: both channels first, then the socket, and the
         * selector last.
         */
        override fun close() {
            readChannel.cancel()
            writeChannel.cancel(null)
            printerSocket.close()
            selectorManager.close()
        }

        override suspend fun writeRawData(data: ByteArray) {
            writeChannel.writeFully(data)
        }

        override suspend fun writeRawDataAndReadByte(data: ByteArray): Byte {
            writeChannel.writeFully(data)
            // Waits 100 ms after writing so the printer has time to answer before the read
            // suspends.
            delay(100)
            return readChannel.readByte()
        }

        override suspend fun writeRawDataAndReadBytes(data: ByteArray, count: Int): ByteArray =
            writeChannel.run {
                writeFully(data)
                delay(100)
                // readByteArray suspends until exactly count bytes have arrived, within the socket
                // timeout.
                readChannel.readByteArray(count)
            }

        override suspend fun readBytes(count: Int) = readChannel.readByteArray(count)

        override suspend fun readByte() = readChannel.readByte()
    }
}
