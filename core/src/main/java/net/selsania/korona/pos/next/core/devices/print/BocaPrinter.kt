/*
 * Passes the configuration, initialized flag and posNext straight to AbstractFglPrinter and adds
 * no methods of its own.
 */
package net.selsania.korona.pos.next.core.devices.print

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.DeviceConfiguration

class BocaPrinter(
    override val config: DeviceConfiguration,
    override var initialized: Boolean,
    override var posNext: PosNext
) : AbstractFglPrinter(config, initialized, posNext)
