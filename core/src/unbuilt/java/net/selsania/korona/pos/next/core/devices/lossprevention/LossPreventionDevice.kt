/*
 * Gives every loss prevention device a logger named after its concrete runtime class and the
 * LOSS_PREVENTION category, unless an implementer overrides them.
 */
package net.selsania.korona.pos.next.core.devices.lossprevention

import net.selsania.korona.pos.next.core.devices.Device
import org.slf4j.Logger
import org.slf4j.LoggerFactory

interface LossPreventionDevice : Device {
    override val logger: Logger
        get() = LoggerFactory.getLogger(this::class.java)

    override val category: Device.Category
        get() = Device.Category.LOSS_PREVENTION
}
