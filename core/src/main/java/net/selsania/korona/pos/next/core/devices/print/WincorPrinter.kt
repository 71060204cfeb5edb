/*
 * Printer device built on AbstractEscPrinter with PrinterType.ESC, adding no behavior of its own.
 */
package net.selsania.korona.pos.next.core.devices.print

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.DeviceConfiguration
import net.selsania.korona.pos.next.print.next.models.printer.PrinterType

/**
 * posNext is overridden as a property but is not passed to the base constructor.
 */
class WincorPrinter(
    override val config: DeviceConfiguration,
    override var initialized: Boolean,
    override var posNext: PosNext,
) : AbstractEscPrinter(config, initialized, PrinterType.ESC) {
}
