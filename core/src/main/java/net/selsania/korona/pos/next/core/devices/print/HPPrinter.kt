/*
 * Treats HPPrinter as a NoopPrinter: print calls are logged and succeed without sending anything
 * to a device.
 */
package net.selsania.korona.pos.next.core.devices.print

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.DeviceConfiguration

class HPPrinter(
    override val config: DeviceConfiguration,
    override var initialized: Boolean,
    override var posNext: PosNext
) : NoopPrinter(config, initialized, posNext)
