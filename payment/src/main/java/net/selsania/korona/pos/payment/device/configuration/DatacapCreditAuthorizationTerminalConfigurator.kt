/*
 * Builds a Datacap terminal device that sends transactions over plain HTTP to the configured host
 * and port. configure validates the configuration, reads the timeouts and merchant ID, and creates
 * a Jersey-based client for the ProcessEMWTransaction path. That client goes to the device
 * together with a version tag built from posVersion.
 */
package net.selsania.korona.pos.payment.device.configuration

import java.net.URI
import java.time.Duration
import java.util.logging.Logger
import net.selsania.korona.pos.payment.device.DatacapCreditAuthorizationTerminalDevice
import net.selsania.korona.pos.payment.device.datacap.JerseyDatacapClientFactory
import net.selsania.korona.pos.payment.misc.DeviceConfiguration
import net.selsania.korona.pos.payment.misc.model.DeviceCreationException

class DatacapCreditAuthorizationTerminalConfigurator(override val configuration: DeviceConfiguration, private val posVersion: String): CreditAuthorizationTerminalDeviceConfigurator<DatacapCreditAuthorizationTerminalDevice> {
    /**
     * Named after the device class rather than this configurator, and handed to the client
     * factory.
     */
    val LOGGER: Logger = Logger.getLogger(DatacapCreditAuthorizationTerminalDevice::class.java.simpleName)

    override fun configure(): DatacapCreditAuthorizationTerminalDevice {
        if(configuration.deviceParameters.isEmpty())
            throw DeviceCreationException("No device parameters found for Datacap Terminal init")

        if(configuration.portParameter.port.isEmpty())
            throw DeviceCreationException("No device address and port found for Datacap Terminal init")

        val deviceParameters = configuration.deviceParameters

        // Both timeouts default to 60000 ms, also when the text is not a number, and are converted
        // to Durations for the factory.
        val connectTimeoutMillis = deviceParameters["connectTimeoutMillis"]?.toLongOrNull() ?: 60000L
        val readTimeoutMillis = deviceParameters["readTimeoutMillis"]?.toLongOrNull() ?: 60000L
        val merchantId = deviceParameters["merchantId"] ?: throw DeviceCreationException("Missing merchant ID")
        val port = configuration.portParameter.port

        val uri = URI("http://$port/ProcessEMWTransaction/")
        // The local name shadows the constructor property, so this. is needed. A posVersion of
        // "3.1" gives "KoronaPOS:3.1".
        val posVersion = "KoronaPOS:${this.posVersion}"
        val jerseyFactory = JerseyDatacapClientFactory(Duration.ofMillis(connectTimeoutMillis), Duration.ofMillis(readTimeoutMillis))
        val terminal = jerseyFactory.create(uri, LOGGER)
        return DatacapCreditAuthorizationTerminalDevice(merchantId, terminal, posVersion)
    }
}
