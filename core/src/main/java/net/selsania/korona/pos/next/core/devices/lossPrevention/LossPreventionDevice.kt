/*
 * Gives every loss-prevention device the LOSS_PREVENTION category and a logger named after its
 * concrete class.
 */
package net.selsania.korona.pos.next.core.devices.lossPrevention

import net.selsania.korona.pos.next.core.devices.Device
import org.slf4j.Logger
import org.slf4j.LoggerFactory

interface LossPreventionDevice : Device {
    val logger: Logger get() = LoggerFactory.getLogger(this::class.java)
    override val category: Device.Category get() = Device.Category.LOSS_PREVENTION
}
