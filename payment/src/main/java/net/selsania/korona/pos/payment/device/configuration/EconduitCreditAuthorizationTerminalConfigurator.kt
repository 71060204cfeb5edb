/*
 * Builds an EconduitCreditAuthorizationTerminalDevice with no arguments; the configuration is kept
 * only to satisfy the configurator interface, and configure() reads none of it.
 */
package net.selsania.korona.pos.payment.device.configuration

import net.selsania.korona.pos.payment.device.EconduitCreditAuthorizationTerminalDevice
import net.selsania.korona.pos.payment.misc.DeviceConfiguration

class EconduitCreditAuthorizationTerminalConfigurator(
    override val configuration: DeviceConfiguration
) : CreditAuthorizationTerminalDeviceConfigurator<EconduitCreditAuthorizationTerminalDevice> {
    override fun configure(): EconduitCreditAuthorizationTerminalDevice {
        return EconduitCreditAuthorizationTerminalDevice()
    }
}
