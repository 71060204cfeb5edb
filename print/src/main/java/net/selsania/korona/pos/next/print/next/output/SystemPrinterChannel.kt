/*
 * Sends raw bytes to a printer installed in the operating system, found by name. Each connect()
 * makes a new PrinterDevice, which looks up its PrintService once and collects every write in an
 * in-memory buffer. Nothing reaches the printer until close() submits the whole buffer as one
 * print job. Reads never touch the device and return fixed values, so callers get no status back.
 */
package net.selsania.korona.pos.next.print.next.output

import java.awt.print.PrinterJob
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import javax.print.DocFlavor
import javax.print.PrintService
import javax.print.SimpleDoc
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SystemPrinterChannel(val printerName: String) :
    PrinterChannel {
    override suspend fun connect(): PrinterChannel.Channel =
        PrinterDevice(printerName)

    class PrinterDevice(val printerName: String) : PrinterChannel.Channel {
        // Resolved when the device is made. It is null when no installed service matches the name;
        // close() then prints nothing and keeps the buffer.
        private val printService = findPrintService(printerName)
        private var buffer = ByteArrayOutputStream()

        // Only appends to the buffer; the printer sees these bytes at close().
        override suspend fun writeRawData(data: ByteArray) {
            withContext(Dispatchers.IO) {
                buffer.write(data)
            }
        }

        override suspend fun writeRawDataAndReadByte(data: ByteArray): Byte {
            writeRawData(data)
            return readByte()
        }

        override suspend fun writeRawDataAndReadBytes(data: ByteArray, count: Int): ByteArray {
            writeRawData(data)
            return readBytes(count)
        }

        override suspend fun readBytes(count: Int): ByteArray {
            // System printers cannot read bytes
            return ByteArray(count)
        }

        // FGLPrinter.printAndRespond treats -1 as "no byte" and returns without error.
        override suspend fun readByte(): Byte {
            // System printers cannot read bytes
            return -1
        }

        // Sends everything written since the last successful print. AUTOSENSE leaves it to the
        // print service to detect the format of the bytes.
        override fun close() {
            val data = buffer.toByteArray()
            printService?.let { service ->
                val printJob = service.createPrintJob()
                val doc = SimpleDoc(
                    ByteArrayInputStream(data, 0, data.size),
                    DocFlavor.INPUT_STREAM.AUTOSENSE,
                    null,
                )

                // A failed print is rethrown to the caller, and the buffer is kept, so a later
                // close() sends the old data again together with anything written since.
                runCatching {
                    printJob.print(doc, null)
                }.onSuccess {
                    buffer = ByteArrayOutputStream()
                }.getOrThrow()
            }
        }
    }

    override fun connectionConfiguration(): String =
        "Printer name: $printerName"

    companion object {
        /**
         * Returns the first service whose name matches, ignoring case, or null. It runs for each
         * PrinterDevice, so every connect() queries the system again.
         */
        private fun findPrintService(printerName: String): PrintService? {
            val printServices = PrinterJob.lookupPrintServices()

            printServices.forEach { service ->
                if (service.name.equals(printerName, ignoreCase = true)) {
                    return service
                }
            }
            return null
        }
    }
}
