/*
 * Answers the printer calls without opening any port: init and close just set the initialized
 * flag, and the print methods log their input and return Result.success. HPPrinter and
 * EpsonTML90Printer inherit it unchanged.
 */
package net.selsania.korona.pos.next.core.devices.print

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.DeviceConfiguration
import net.selsania.korona.pos.next.core.data.models.ProducerContext
import net.selsania.korona.pos.next.core.data.models.pos.Pos
import net.selsania.korona.pos.next.print.next.models.general.PrintObject
import net.selsania.korona.pos.next.print.next.models.printer.PaperStatus

open class NoopPrinter(
    override val config: DeviceConfiguration,
    override var initialized: Boolean,
    override val posNext: PosNext
) : AbstractPrinter(config, initialized) {
    /**
     * Ignores pos and posNext, so init never fails and never resolves a port through
     * findPrinterPort.
     */
    override suspend fun init(pos: Pos, posNext: PosNext) {
        initialized = true
    }

    override suspend fun close() {
        initialized = false
    }

    override suspend fun print(printObject: PrintObject): Result<Unit> {
        logger.info("Printed Object: $printObject")
        return Result.success(Unit)
    }

    override suspend fun print(text: String): Result<Unit> {
        logger.info("Printed Text: $text")
        return Result.success(Unit)
    }

    /**
     * The producerContext is ignored, and the message matches the one print(printObject) logs.
     */
    override suspend fun printProducer(
        printObject: PrintObject,
        producerContext: ProducerContext
    ): Result<Unit> {
        logger.info("Printed Object: $printObject")
        return Result.success(Unit)
    }

    /**
     * Always SUFFICIENT, never a failure Result, and the value is logged before it is returned.
     */
    override suspend fun queryPaperStatus(): Result<PaperStatus> {
        val paperStatus = PaperStatus.SUFFICIENT
        logger.info("Paper Status: $paperStatus")
        return Result.success(paperStatus)
    }
}
