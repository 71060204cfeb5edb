/*
 * Drives an FGLPrinter from device configuration and renders print jobs into bytes for it. init
 * must run first: it resolves the port and the paper, method and DPI settings, builds the printer
 * over a port channel and only then sets initialized. Each print path rejects calls while
 * uninitialized, renders inside the shared mutex, sends the bytes, and returns any exception as a
 * failed Result after logging it.
 */
package net.selsania.korona.pos.next.core.devices.print

import java.util.UUID

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.DeviceConfiguration
import net.selsania.korona.pos.next.core.data.models.ProducerContext
import net.selsania.korona.pos.next.core.data.models.pos.Pos
import net.selsania.korona.pos.next.core.utils.PrintNextRendererHelper
import net.selsania.korona.pos.next.print.next.PrintNextRenderer
import net.selsania.korona.pos.next.print.next.models.general.PrintObject
import net.selsania.korona.pos.next.print.next.models.printer.PrintMethod
import net.selsania.korona.pos.next.print.next.models.printer.PrinterDpi
import net.selsania.korona.pos.next.print.next.printers.FGLPrinter

abstract class AbstractFglPrinter(override val config: DeviceConfiguration, override var initialized: Boolean, override var posNext: PosNext) : AbstractPrinter(config, initialized) {

    internal lateinit var printer: FGLPrinter
    private lateinit var posId: UUID

    // Serializes print jobs sent to the printer
    internal val mutex = Mutex()

    override suspend fun print(printObject: PrintObject): Result<Unit> {
        // printer is lateinit, so this guard returns a failure instead of letting a read of the
        // unassigned printer throw.
        if (!initialized) return Result.failure(IllegalArgumentException("Device not initialized properly"))

        return runCatching {
                // Rendering also happens under the lock, so two concurrent jobs never interleave
                // their bytes on the channel.
                mutex.withLock {
                    val byteArray =
                        PrintNextRendererHelper.renderByteArray(posNext, printObject, printer.paperWidthPixels, printer.paperHeightPixels)
                    printer.print(byteArray)
                }
            }.onFailure {
                // The error is logged here and still handed back to the caller in the failed
                // Result.
                logger.error("Error printing", it)
            }
    }

    override suspend fun print(text: String): Result<Unit> {
        if (!initialized) return Result.failure(IllegalArgumentException("Device not initialized properly"))

        return runCatching {
            mutex.withLock {
                val byteArray =
                    PrintNextRenderer.render(text, printer.paperWidthPixels, printer.paperHeightPixels)
                printer.print(byteArray)
            }
        }.onFailure {
            logger.error("Error printing", it)
        }
    }

    override suspend fun printProducer(
        printObject: PrintObject,
        producerContext: ProducerContext
    ): Result<Unit> {
        if (!initialized) return Result.failure(IllegalArgumentException("Device not initialized properly"))

        return runCatching {
            mutex.withLock {
                val byteArray =
                    PrintNextRendererHelper.renderByteArray(
                        posNext,
                        printObject,
                        printer.paperWidthPixels,
                        printer.paperHeightPixels
                    )
                printer.print(byteArray)
            }
        }.onFailure {
            logger.error("Error printing", it)
        }
    }

    override suspend fun init(pos: Pos, posNext: PosNext) {
        posId = pos.id
        runCatching {
            val port =
                findPrinterPort(this.config, pos, posNext) ?: return@runCatching
            val paperWidth =
                config.findDeviceConfigValueForParam("paperWidth", pos, posNext)
                    ?.toDoubleOrNull() ?: 3.3
            val paperHeight =
                config.findDeviceConfigValueForParam("paperHeight", pos, posNext)
                    ?.toDoubleOrNull() ?: 5.15
            // valueOf throws for a name that is not a PrintMethod constant; runCatching catches it
            // and init ends with initialized unchanged.
            val printMethod = PrintMethod.valueOf(
                config.findDeviceConfigValueForParam("printMethod", pos, posNext)
                    ?: "LANDSCAPE"
            )
            val dpi = PrinterDpi.valueOf(
                config.findDeviceConfigValueForParam("printerDpi", pos, posNext)
                    ?: "TWO_HUNDRED"
            )

            val printerChannel = port.createPrinterChannel()
            printer =
                FGLPrinter(
                    printerChannel,
                    printMethod = printMethod,
                    printerDpi = dpi,
                    paperWidthInch = paperWidth,
                    paperHeightInch = paperHeight
                )
            // Set only after printer is assigned, so the print guards never pass before printer
            // exists.
            initialized = true
        }.onFailure {
            // init never throws; callers can detect failure only through initialized.
            logger.error("Error initializing printer", it)
        }
    }

    override suspend fun close() {
    }
}
