package net.selsania.korona.pos.next.core.devices.print

import net.selsania.korona.pos.next.core.data.models.DeviceConfiguration

abstract class AbstractPrinter(
    override val config: DeviceConfiguration,
    initialized: Boolean
) : PrinterDevice {
    /**
     * Mutable so init and close can flip it; starts from the constructor flag.
     */
    override var initialized = initialized
}
