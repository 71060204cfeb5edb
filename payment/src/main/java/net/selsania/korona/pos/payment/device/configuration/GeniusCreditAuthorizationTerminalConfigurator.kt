package net.selsania.korona.pos.payment.device.configuration

import com.merchantwarehouse.schemas.genius._10.reporting.MustangReporting
import com.merchantwarehouse.schemas.genius._10.reporting.MustangReportingSoap
import com.merchantwarehouse.schemas.merchantware._40.credit.Credit
import com.merchantwarehouse.schemas.merchantware._40.credit.CreditSoap
import java.net.URI
import java.time.Duration
import java.util.logging.Logger
import net.selsania.korona.pos.payment.device.GeniusCreditAuthorizationTerminalDevice
import net.selsania.korona.pos.payment.device.merchantware.genius.Genius
import net.selsania.korona.pos.payment.device.merchantware.genius.impl.JerseyGeniusClientFactory
import net.selsania.korona.pos.payment.misc.DeviceConfiguration
import net.selsania.korona.pos.payment.misc.JavaxWsProvider
import net.selsania.korona.pos.payment.misc.ServiceType
import net.selsania.korona.pos.payment.misc.model.DeviceCreationException
import net.merchantware.transport.v4.TransportService
import net.merchantware.transport.v4.TransportServiceSoap

/**
 * The configurator is responsible for initializing the communication transport hierarchy
 * and the main device with the imported parameters.
 */
class GeniusCreditAuthorizationTerminalConfigurator(
    override val configuration: DeviceConfiguration,
    private val posVersion: String
) : CreditAuthorizationTerminalDeviceConfigurator<GeniusCreditAuthorizationTerminalDevice> {

    /**
     * Named after the device class rather than this configurator, so the Genius client created
     * below logs under the device's logger name.
     */
    val LOGGER: Logger = Logger.getLogger(
        GeniusCreditAuthorizationTerminalDevice::class.java.name
    )

    override fun configure(): GeniusCreditAuthorizationTerminalDevice {
        if (configuration.deviceParameters.isEmpty()) {
            throw DeviceCreationException("No device parameters found for Blockchyp Terminal init")
        }
        if (configuration.portParameter.port.isEmpty()) {
            throw DeviceCreationException("No device address and port found for Blockchyp Terminal init")
        }
        val params = configuration.deviceParameters
        var ip = configuration.portParameter.port
        // Milliseconds, defaulting to 5000 when the key is absent; a non-numeric value makes
        // toLong() throw NumberFormatException out of configure().
        val serviceTimeout = (params["serviceTimeout"]?.toLong() ?: 5000)
        // extract IP?
        if (ip.contains("://")) {
            ip = ip.split("://".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1]
        }
        if (ip.contains("/")) {
            ip = ip.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
        }

        // Used when the address carries no explicit port.
        var tcpPort: String = "8080"
        if (ip.contains(":")) {
            val split: Array<String> = ip.split(":".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()
            ip = split[0]
            tcpPort = split[1]
        }

        val geniusUrl = "http://$ip:$tcpPort"
        val geniusFactory = JerseyGeniusClientFactory()
        val uri = URI.create(geniusUrl)
        val genius: Genius =
            geniusFactory.create(uri, LOGGER)

        // One Duration is passed as both timeout arguments of every endpoint below.
        val timeoutduration = Duration.ofMillis(serviceTimeout)

        // Each proxy is created from the generated service class and its port getter, then given
        // its own fixed endpoint; the null arguments are passed through as they stand.
        val transportWs =
            JavaxWsProvider.create(
                ServiceType.MERCHANTWARE,
                TransportServiceSoap::class.java,
                TransportService(),
                TransportService::getTransportServiceSoap
            )
        transportWs.setEndpointURI(
            URI.create("https://transport.merchantware.net/v4/transportService.asmx"),
            null,
            null,
            timeoutduration,
            timeoutduration
        )

        val creditWs =
            JavaxWsProvider.create(
                ServiceType.MERCHANTWARE,
                CreditSoap::class.java,
                Credit(),
                Credit::getCreditSoap
            )
        creditWs.setEndpointURI(
            URI.create("https://ps1.merchantware.net/Merchantware/ws/RetailTransaction/v4/Credit.asmx"),
            null,
            null,
            timeoutduration,
            timeoutduration
        )

        val reportingWs =
            JavaxWsProvider.create(
                ServiceType.MERCHANTWARE,
                MustangReportingSoap::class.java,
                MustangReporting(),
                MustangReporting::getMustangReportingSoap
            )
        reportingWs.setEndpointURI(
            URI.create("https://genius.merchantware.net/v1/Reporting.asmx"),
            null,
            null,
            timeoutduration,
            timeoutduration
        )

        // Each required key that is absent throws DeviceCreationException, naming the missing key.
        val merchantName = params["merchantName"]
            ?: throw DeviceCreationException("Missing merchantName")
        val merchantKey = params["merchantKey"] ?: throw DeviceCreationException("Missing merchantKey")
        // String?.toBoolean() is true only for "true" in any letter case; an absent key or any
        // other value gives false.
        val useLineItemDisplay = params["lineItemDisplay"].toBoolean()
        val siteId = params["siteId"] ?: throw DeviceCreationException("Missing siteId")
        val dba = params["dba"] ?: throw DeviceCreationException("Missing dba")

         // Argument order must match the device constructor, which takes the reporting proxy
         // before the credit proxy.
         return GeniusCreditAuthorizationTerminalDevice(
             genius,
             transportWs,
            reportingWs,
            creditWs,
            dba,
            merchantName,
            merchantKey,
            siteId,
            useLineItemDisplay,
            posVersion
        )
    }
}
