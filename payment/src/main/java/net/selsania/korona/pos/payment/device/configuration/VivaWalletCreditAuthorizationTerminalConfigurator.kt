/*
 * Builds a Viva Wallet credit authorization terminal device when the shared configurator contract
 * asks for one.
 */
package net.selsania.korona.pos.payment.device.configuration

import net.selsania.korona.pos.payment.device.VivaWalletCreditAuthorizationTerminalDevice
import net.selsania.korona.pos.payment.misc.DeviceConfiguration

class VivaWalletCreditAuthorizationTerminalConfigurator(override val configuration: DeviceConfiguration) :
    CreditAuthorizationTerminalDeviceConfigurator<VivaWalletCreditAuthorizationTerminalDevice> {

    /**
     * Returns a new device on each call; the stored configuration is not read here.
     */
    override fun configure(): VivaWalletCreditAuthorizationTerminalDevice {
        return VivaWalletCreditAuthorizationTerminalDevice()
    }
}
