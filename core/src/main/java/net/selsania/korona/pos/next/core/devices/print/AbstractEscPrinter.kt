/*
 * Drives an ESC/POS receipt printer for one POS device. init reads the port and printer settings
 * from the device configuration, builds an EscPosPrinter and marks the device initialized. Each
 * print call renders its content to bytes and sends them while holding the shared mutex. It then
 * reads the paper status and pushes it to the DeviceManager's printer listener. Every operation
 * returns a Result instead of throwing, and init must succeed first because printer is lateinit
 * and is only used behind the initialized checks.
 */
package net.selsania.korona.pos.next.core.devices.print

import java.net.ConnectException
import java.util.UUID
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.DeviceConfiguration
import net.selsania.korona.pos.next.core.data.models.ProducerContext
import net.selsania.korona.pos.next.core.data.models.pos.Pos
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.manager.DeviceManager
import net.selsania.korona.pos.next.core.utils.PrintNextRendererHelper
import net.selsania.korona.pos.next.model.core.MessageKey
import net.selsania.korona.pos.next.print.next.PrintNextRenderer
import net.selsania.korona.pos.next.print.next.models.NetworkPort
import net.selsania.korona.pos.next.print.next.models.PhysicalPrinterPort
import net.selsania.korona.pos.next.print.next.models.SystemPrinterPort
import net.selsania.korona.pos.next.print.next.models.general.PrintObject
import net.selsania.korona.pos.next.print.next.models.printer.PaperStatus
import net.selsania.korona.pos.next.print.next.models.printer.PrintMethod
import net.selsania.korona.pos.next.print.next.models.printer.PrinterType
import net.selsania.korona.pos.next.print.next.printers.EscPosPrinter
import org.koin.java.KoinJavaComponent

abstract class AbstractEscPrinter(
    override val config: DeviceConfiguration,
    override var initialized: Boolean,
    val type: PrinterType
) : AbstractPrinter(config, initialized) {

    /**
     * Assigned only by a successful init; the initialized guards keep later calls from reading it
     * before then.
     */
    lateinit var printer: EscPosPrinter
    private lateinit var posId: UUID

    /**
     * Serializes print and paper-status commands on the single printer channel so their bytes
     * never interleave.
     */
    val mutex = Mutex()
    /**
     * posId is set before the try so publishPrinterStatus can report for this POS. A missing port
     * parameter makes init return early, leaving initialized unchanged, and any exception is
     * logged rather than thrown.
     */
    override suspend fun init(pos: Pos, posNext: PosNext) {
        posId = pos.id
        try {
            val configParam = config.findDevicePortParameter(pos, posNext)

            val printerPort = when (config.port) {
                DeviceConfiguration.Port.SYSTEMPRINTER_DEFAULT -> SystemPrinterPort(configParam ?: return)
                DeviceConfiguration.Port.NETWORK -> {
                    // The value is split at its last colon, so "myhost:9100" gives host "myhost"
                    // and port 9100; a missing or non-numeric port makes init return.
                    val port = configParam?.substringAfterLast(":")?.toIntOrNull()
                    NetworkPort(configParam?.substringBeforeLast(":") ?: return, port ?: return)
                }

                else -> {
                    // A null port, or one that mapToPhysicalPort cannot map, also ends init
                    // without creating a printer.
                    val physicalPort = (config.port ?: return).mapToPhysicalPort()
                    PhysicalPrinterPort(physicalPort ?: return)
                }
            }
            // Missing settings fall back to codepage IBM437, the ESC_OLD image method and a width
            // of 512 pixels; a non-numeric pixelWidth also gives 512.
            printer = EscPosPrinter(
                printerPort.createPrinterChannel(),
                config.findDeviceConfigValueForParam("codepage", pos, posNext) ?: "IBM437",
                mapToPrintMethod(
                    config.findDeviceConfigValueForParam(
                        "printerImageSequence",
                        pos,
                        posNext
                    )
                ),
                config.findDeviceConfigValueForParam("pixelWidth", pos, posNext)?.toIntOrNull() ?: 512,
            )
            // Reached only after the channel and printer were created without error.
            initialized = true
        } catch (t: Throwable) {
            logger.error("Error initializing printer", t)
        }
    }


    override suspend fun close() {
    }

    /**
     * Only the exact value "ESCPOS" selects ESC_NEW; null or any other text selects ESC_OLD.
     */
    private fun mapToPrintMethod(printerImageSequence: String?): PrintMethod {
        return when (printerImageSequence) {
            "ESCPOS" -> PrintMethod.ESC_NEW
            else -> PrintMethod.ESC_OLD

        }
    }

    override suspend fun printProducer(printObject: PrintObject, producerContext: ProducerContext): Result<Unit> {
        return if (initialized) {
            kotlin.runCatching {
                // Rendering happens inside the lock, so a rendering failure also releases the
                // mutex and ends up as a failed Result.
                mutex.withLock {

                    printer.print(
                        PrintNextRendererHelper.renderByteArray(posNext, printObject)
                    )
                }
                // Called after the lock is released, because queryPaperStatus takes the same
                // non-reentrant Mutex and would suspend forever if called inside it. A failed
                // status query is reported as NOT_PROVIDED, so it does not fail the print.
                publishPrinterStatus()
            }.fold(onSuccess = {
                Result.success(Unit)
            }, onFailure = {
                logger.error("Error printing", it)
                Result.failure(it)
            })
        } else {
            logger.error("Device not initialized properly")
            Result.failure(IllegalArgumentException("Device not initialized properly"))
        }
    }

    override suspend fun print(printObject: PrintObject): Result<Unit> {
        return if (initialized) {
            kotlin.runCatching {
                mutex.withLock {
                    printer.print(
                        PrintNextRendererHelper.renderByteArray(posNext, printObject)
                    )
                }
                publishPrinterStatus()
            }.fold(onSuccess = {
                Result.success(Unit)
            }, onFailure = {
                if (it is ConnectException) {
                    // Logs the channel's connection settings so an unreachable printer can be
                    // identified.
                    logger.error("Can't connect to the printer: ${printer.channel.connectionConfiguration()}", it)
                } else {
                    logger.error("Error printing", it)
                }
                Result.failure(it)
            })
        } else {
            logger.error("Device not initialized properly")
            Result.failure(IllegalArgumentException("Device not initialized properly"))
        }
    }

    override suspend fun print(text: String): Result<Unit> {
        return if (initialized) {
            kotlin.runCatching {
                mutex.withLock {
                    // Plain text goes through PrintNextRenderer.render directly, without the
                    // posNext-based helper used for print objects.
                    printer.print(
                        PrintNextRenderer.render(text)
                    )
                }
                publishPrinterStatus()
            }.fold(onSuccess = {
                Result.success(Unit)
            }, onFailure = {
                if (it is ConnectException) {
                    logger.error("Can't connect to the printer: ${printer.channel.connectionConfiguration()}", it)
                } else {
                    logger.error("Error printing", it)
                }
                Result.failure(it)
            })
        } else {
            Result.failure(IllegalArgumentException("Device not initialized properly"))
        }
    }

    suspend fun publishPrinterStatus() {
        // DeviceManager is resolved from Koin on every call using this POS's qualifier. If no
        // printerListener is set, nothing is published.
        val deviceManager = KoinJavaComponent.inject<DeviceManager>(DeviceManager::class.java, posNext.qualifier).value
        deviceManager.printerListener?.onPaperStatusChange(
            posId,
            queryPaperStatus().getOrElse { PaperStatus.NOT_PROVIDED }
        )
    }

    /**
     * Errors are wrapped in NextException. A ConnectException and an uninitialized device map to
     * NO_PRINTER_FOUND, and any other failure maps to GENERAL_ERROR with the original message.
     */
    override suspend fun queryPaperStatus(): Result<PaperStatus> {
        return if (initialized) {
           kotlin.runCatching {
                mutex.withLock {
                    printer.getPaperStatus()
                }
                }.fold(onSuccess = { Result.success(it)}, onFailure = {
                    val error = if (it is ConnectException) {
                        NextException("Can't connect to the printer: ${printer.channel.connectionConfiguration()}", MessageKey.NO_PRINTER_FOUND)
                    } else {
                        NextException("Error querying paper status: ${it.message}", MessageKey.GENERAL_ERROR)
                    }
                    logger.error(error.message, it)
                    Result.failure(error)
                })

        } else {
            logger.error("Device not initialized properly")
            Result.failure(NextException("Device not initialized properly", MessageKey.NO_PRINTER_FOUND))
        }
    }

}
