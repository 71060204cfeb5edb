/*
 * Sealed contract shared by every terminal configurator: it holds a DeviceConfiguration and builds
 * its matching device type in configure.
 */
package net.selsania.korona.pos.payment.device.configuration

import net.selsania.korona.pos.payment.device.CreditAuthorizationTerminalDevice
import net.selsania.korona.pos.payment.misc.DeviceConfiguration

sealed interface CreditAuthorizationTerminalDeviceConfigurator<T: CreditAuthorizationTerminalDevice> {
    val configuration: DeviceConfiguration

    fun configure(): T
}
