/*
 * Implements PrinterDevice directly, not through AbstractPrinter: each print method returns
 * Result.success at once without logging, and init and close only set the initialized flag. Unlike
 * NoopPrinter it does not override queryPaperStatus, so the PrinterDevice version applies.
 */
package net.selsania.korona.pos.next.core.devices.print

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.DeviceConfiguration
import net.selsania.korona.pos.next.core.data.models.ProducerContext
import net.selsania.korona.pos.next.core.data.models.pos.Pos
import net.selsania.korona.pos.next.print.next.models.general.PrintObject

/**
 * The constructor order is posNext, config, initialized, unlike the config-first order of the
 * other printers here.
 */
class PseudoPrinter(
    override val posNext: PosNext,
    override val config: DeviceConfiguration,
    override var initialized: Boolean
) : PrinterDevice {
    override suspend fun print(printObject: PrintObject): Result<Unit> {
        return Result.success(Unit)
    }

    override suspend fun print(text: String): Result<Unit> {
        return Result.success(Unit)
    }

    override suspend fun printProducer(
        printObject: PrintObject,
        producerContext: ProducerContext
    ): Result<Unit> {
        return Result.success(Unit)
    }

    override suspend fun init(pos: Pos, posNext: PosNext) {
        initialized = true
    }

    override suspend fun close() {
        initialized = false
    }
}
