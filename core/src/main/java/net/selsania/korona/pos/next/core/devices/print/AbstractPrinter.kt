package net.selsania.korona.pos.next.core.devices.print

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.DeviceConfiguration
import net.selsania.korona.pos.next.core.data.models.pos.Pos
import net.selsania.korona.pos.next.print.next.models.NetworkPort
import net.selsania.korona.pos.next.print.next.models.PhysicalPrinterPort
import net.selsania.korona.pos.next.print.next.models.Port
import net.selsania.korona.pos.next.print.next.models.SystemPrinterPort

abstract class AbstractPrinter(
    override val config: DeviceConfiguration,
    initialized: Boolean
) : PrinterDevice {
    /**
     * Mutable so init and close can flip it; starts from the constructor flag.
     */
    override var initialized = initialized

    /**
     * The port the configuration names: the system printer, a network "host:port" or a physical
     * port. Null when the port or its parameter is missing or cannot be parsed.
     */
    internal suspend fun findPrinterPort(config: DeviceConfiguration, pos: Pos, posNext: PosNext): Port? {
        val configParam = config.findDevicePortParameter(pos, posNext)
        return when (config.port) {
            DeviceConfiguration.Port.SYSTEMPRINTER_DEFAULT -> SystemPrinterPort(configParam ?: return null)
            DeviceConfiguration.Port.NETWORK -> NetworkPort(
                configParam?.substringBeforeLast(":") ?: return null,
                configParam.substringAfterLast(":").toIntOrNull() ?: return null
            )

            else -> PhysicalPrinterPort((config.port ?: return null).mapToPhysicalPort() ?: return null)
        }
    }
}
