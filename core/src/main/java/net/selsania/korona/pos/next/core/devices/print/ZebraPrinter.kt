/*
 * Printer device with no members of its own, passing its configuration, initialized flag and
 * PosNext straight to NoopPrinter.
 */
package net.selsania.korona.pos.next.core.devices.print

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.DeviceConfiguration

class ZebraPrinter(
    override val config: DeviceConfiguration,
    override var initialized: Boolean,
    override var posNext: PosNext,
) : NoopPrinter(config, initialized, posNext) {

}
