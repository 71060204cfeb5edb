/*
 * Builds a PayworksCreditAuthorizationTerminalDevice with no arguments; the configuration is held
 * only to satisfy the configurator interface, and configure() reads none of it.
 */
package net.selsania.korona.pos.payment.device.configuration

import net.selsania.korona.pos.payment.device.PayworksCreditAuthorizationTerminalDevice
import net.selsania.korona.pos.payment.misc.DeviceConfiguration

class PayworksCreditAuthorizationTerminalConfigurator(
    override val configuration: DeviceConfiguration
) : CreditAuthorizationTerminalDeviceConfigurator<PayworksCreditAuthorizationTerminalDevice> {
    override fun configure(): PayworksCreditAuthorizationTerminalDevice {
        return PayworksCreditAuthorizationTerminalDevice()
    }
}
