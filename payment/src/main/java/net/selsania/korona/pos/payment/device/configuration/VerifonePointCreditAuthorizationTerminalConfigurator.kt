/*
 * Builds a Verifone Point credit authorization terminal device when the shared configurator
 * contract asks for one.
 */
package net.selsania.korona.pos.payment.device.configuration

import net.selsania.korona.pos.payment.device.VerifonePointCreditAuthorizationTerminalDevice
import net.selsania.korona.pos.payment.misc.DeviceConfiguration

class VerifonePointCreditAuthorizationTerminalConfigurator(override val configuration: DeviceConfiguration) :
    CreditAuthorizationTerminalDeviceConfigurator<VerifonePointCreditAuthorizationTerminalDevice> {

    /**
     * Returns a new device on each call; the stored configuration is not read here.
     */
    override fun configure(): VerifonePointCreditAuthorizationTerminalDevice {
        return VerifonePointCreditAuthorizationTerminalDevice()
    }
}
