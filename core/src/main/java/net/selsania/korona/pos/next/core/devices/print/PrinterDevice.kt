package net.selsania.korona.pos.next.core.devices.print

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.ProducerContext
import net.selsania.korona.pos.next.core.devices.Device
import net.selsania.korona.pos.next.print.next.models.general.PrintObject
import net.selsania.korona.pos.next.print.next.models.printer.PaperStatus
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * A receipt printer. Every print call reports its outcome in the Result instead of throwing.
 */
interface PrinterDevice : Device {
    val posNext: PosNext

    /**
     * Named after the implementing class, so log lines show which printer wrote them.
     */
    val logger: Logger get() = LoggerFactory.getLogger(this::class.java)

    override val category: Device.Category get() = Device.Category.PRINTER

    suspend fun print(printObject: PrintObject): Result<Unit>

    suspend fun print(text: String): Result<Unit>

    /**
     * Prints what a producer (ticket, voucher, receipt) hands over in its context.
     */
    suspend fun printProducer(printObject: PrintObject, producerContext: ProducerContext): Result<Unit>

    /**
     * A printer that cannot report its paper answers NOT_PROVIDED.
     */
    suspend fun queryPaperStatus(): Result<PaperStatus> = Result.success(PaperStatus.NOT_PROVIDED)

    /**
     * Something a printer can print: it turns itself into the print module's object.
     */
    interface Printable {
        fun toPrintObject(customProperties: Map<String, Any?>, posNext: PosNext): PrintObject
    }
}
