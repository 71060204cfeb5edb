/*
 * Builds a SixPaymentCreditAuthorizationTerminalDevice with no arguments; the configuration is
 * held only to satisfy the configurator interface, and configure() never reads any of it.
 */
package net.selsania.korona.pos.payment.device.configuration

import net.selsania.korona.pos.payment.device.SixPaymentCreditAuthorizationTerminalDevice
import net.selsania.korona.pos.payment.misc.DeviceConfiguration

class SixPaymentCreditAuthorizationTerminalConfigurator(
    override val configuration: DeviceConfiguration
) : CreditAuthorizationTerminalDeviceConfigurator<SixPaymentCreditAuthorizationTerminalDevice> {
    override fun configure(): SixPaymentCreditAuthorizationTerminalDevice {
        return SixPaymentCreditAuthorizationTerminalDevice()
    }
}
