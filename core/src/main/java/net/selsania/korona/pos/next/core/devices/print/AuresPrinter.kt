/*
 * Passes the configuration and initialized flag to AbstractEscPrinter with PrinterType.ESC and
 * keeps posNext as its own constructor property, adding no methods.
 */
package net.selsania.korona.pos.next.core.devices.print

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.DeviceConfiguration
import net.selsania.korona.pos.next.print.next.models.printer.PrinterType

class AuresPrinter(
    override val config: DeviceConfiguration,
    override var initialized: Boolean,
    override var posNext: PosNext
) : AbstractEscPrinter(config, initialized, PrinterType.ESC)
