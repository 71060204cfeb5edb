/*
 * Sends raw bytes to a printer attached through a serial, parallel or USB device file and reads
 * its replies. Each port holds a Linux and a Windows device name, and the OS name picks one when
 * the channel is built. Connect wraps that name in a PrinterDevice. Each read or write opens the
 * file for reading and writing on the IO dispatcher, does its work and closes it again, so no
 * handle is kept between calls. The write-then-read calls keep one channel open across the write,
 * a 100 ms pause and the read.
 */
package net.selsania.korona.pos.next.print.next.output

import java.nio.ByteBuffer
import java.nio.channels.FileChannel
import java.nio.file.Paths
import java.nio.file.StandardOpenOption

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Support for physical printers connected by COM, LPT or USB port
 */
class PhysicalPrinterChannel(val port: PhysicalPort) : PrinterChannel {

    /**
     * Device path for the current OS, fixed once in init.
     */
    private val fileName: String

    init {
        val os = System.getProperty("os.name").lowercase()
        // A lowercased name such as "windows 11" selects the Windows name, so COM3 gives "com3";
        // any other OS gets the Linux path "/dev/ttyS2".
        this.fileName = if (os.contains("win")) port.windows else port.linux
    }

    /**
     * Nothing is opened here, so a missing or busy device only fails on the first read or write.
     */
    override suspend fun connect(): PrinterChannel.Channel {
        return PrinterDevice(fileName)
    }

    override fun connectionConfiguration(): String {
        return "USB port: $port"
    }

    data class PrinterDevice(val fileName: String) : PrinterChannel.Channel {
        /**
         * Without the CREATE option, opening throws if the path does not exist.
         */
        private fun fileChannel() = FileChannel.open(Paths.get(fileName), StandardOpenOption.READ, StandardOpenOption.WRITE)

        override suspend fun writeRawData(data: ByteArray) {
            withContext(Dispatchers.IO) {
                fileChannel().use { it.write(ByteBuffer.wrap(data)) }
            }
        }

        override suspend fun writeRawDataAndReadByte(data: ByteArray): Byte {
            return withContext(Dispatchers.IO) {
                fileChannel().use {
                    it.write(ByteBuffer.wrap(data))
                    // Waits 100 ms after the write before reading on the same channel.
                    delay(100)
                    readByteFrom(it)
                }
            }
        }

        private fun readByteFrom(channel: FileChannel): Byte {
            val buffer = ByteBuffer.allocate(1)
            // There is a single read call, and both 0 bytes read and end of stream (-1) give -1.
            return if (channel.read(buffer) > 0) buffer.get(0) else -1
        }

        override suspend fun writeRawDataAndReadBytes(data: ByteArray, count: Int): ByteArray {
            return withContext(Dispatchers.IO) {
                fileChannel().use {
                    it.write(ByteBuffer.wrap(data))
                    delay(100)
                    // A single read may return fewer than count bytes, and the rest of the array
                    // stays zero: count 4 with 2 bytes received gives [b0, b1, 0, 0].
                    ByteBuffer.allocate(count).also { buffer -> it.read(buffer) }.array()
                }
            }
        }

        override suspend fun readBytes(count: Int): ByteArray {
            return withContext(Dispatchers.IO) {
                fileChannel().use {
                    val buffer = ByteBuffer.allocate(count)
                    it.read(buffer)
                    buffer.array()
                }
            }
        }

        override suspend fun readByte(): Byte {
            return withContext(Dispatchers.IO) {
                fileChannel().use { readByteFrom(it) }
            }
        }

        /**
         * Each operation closes its own channel, so there is no open handle to release here.
         */
        override fun close() {
            // Do nothing
        }
    }

    /**
     * The USB ACM and USB serial entries reuse the COMn Windows names, so on Windows COM1,
     * USB_ACM1 and USB_COM1 all open "com1".
     */
    @Suppress("EnumEntryName")
    enum class PhysicalPort(val linux: String, val windows: String) {
        COM1("/dev/ttyS0", "com1"),
        COM2("/dev/ttyS1", "com2"),
        COM3("/dev/ttyS2", "com3"),
        COM4("/dev/ttyS3", "com4"),
        COM5("/dev/ttyS4", "com5"),
        COM6("/dev/ttyS5", "com6"),
        COM7("/dev/ttyS6", "com7"),
        LPT1("/dev/lp0",   "lpt1"),
        LPT2("/dev/lp1",   "lpt2"),
        LPT3("/dev/lp2",   "lpt3"),
        USB_ACM1("/dev/ttyACM0", "com1"),
        USB_ACM2("/dev/ttyACM1", "com2"),
        USB_ACM3("/dev/ttyACM2", "com3"),
        USB_ACM4("/dev/ttyACM3", "com4"),
        USB_ACM5("/dev/ttyACM4", "com5"),
        USB_ACM6("/dev/ttyACM5", "com6"),
        USB_ACM7("/dev/ttyACM6", "com7"),
        USB_COM1("/dev/ttyUSB0", "com1"),
        USB_COM2("/dev/ttyUSB1", "com2"),
        USB_COM3("/dev/ttyUSB2", "com3"),
        USB_COM4("/dev/ttyUSB3", "com4"),
        USB_COM5("/dev/ttyUSB4", "com5"),
        USB_COM6("/dev/ttyUSB5", "com6"),
        USB_COM7("/dev/ttyUSB6", "com7"),
        USB_LPT1("/dev/usb/lp0", "lpt1"),
        USB_LPT2("/dev/usb/lp1", "lpt2"),
        USB_LPT3("/dev/usb/lp2", "lpt3"),
    }
}
