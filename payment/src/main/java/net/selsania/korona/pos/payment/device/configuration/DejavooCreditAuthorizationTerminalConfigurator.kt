/*
 * Builds a Dejavoo terminal device that exchanges XML over HTTP. configure validates the
 * configuration and reads the register, passphrase, address, signature flag and timeouts. It then
 * configures a Jersey client with a content-type filter, a Jackson XML reader and timeouts.
 * Payload logging is added, with a level that follows this class's SLF4J logger. The client is
 * wrapped in JaxRsDejavooClient and passed to the device.
 */
package net.selsania.korona.pos.payment.device.configuration

import com.fasterxml.jackson.dataformat.xml.XmlMapper
import com.fasterxml.jackson.jakarta.rs.xml.JacksonXMLProvider
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.MapperFeature
import com.fasterxml.jackson.module.kotlin.KotlinModule
import jakarta.ws.rs.client.ClientBuilder
import java.net.URI
import java.util.logging.Level
import net.selsania.korona.pos.payment.device.DejavooCreditAuthorizationTerminalDevice
import net.selsania.korona.pos.payment.device.dejavoo.JaxRsDejavooClient
import net.selsania.korona.pos.payment.misc.DeviceConfiguration
import net.selsania.korona.pos.payment.misc.model.DeviceCreationException
import org.glassfish.jersey.client.ClientConfig
import org.glassfish.jersey.client.ClientProperties
import org.glassfish.jersey.logging.LoggingFeature
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class DejavooCreditAuthorizationTerminalConfigurator(override val configuration: DeviceConfiguration): CreditAuthorizationTerminalDeviceConfigurator<DejavooCreditAuthorizationTerminalDevice> {
    /**
     * Used only to decide how much the Jersey client logs.
     */
    val logger: Logger = LoggerFactory.getLogger(this::class.java)


    override fun configure(): DejavooCreditAuthorizationTerminalDevice {
        if(configuration.deviceParameters.isEmpty())
            throw DeviceCreationException("No device parameters found for Dejavoo Terminal init")

        if(configuration.portParameter.port.isEmpty())
            throw DeviceCreationException("No device address and port found for Dejavoo Terminal init")

        val deviceParameters = configuration.deviceParameters
        // registerId, keyPassphrase and address are required and have no defaults.
        val registerId = deviceParameters["registerId"] ?: throw DeviceCreationException("Missing registerId")
        val keyPassphrase = deviceParameters["keyPassphrase"] ?: throw DeviceCreationException("Missing keyPassphrase")
        val address = deviceParameters["address"] ?: throw DeviceCreationException("Missing address")
        val captureSignature = deviceParameters["signatureCapture"].toBoolean()
        // Both timeouts default to 45000 ms, also when the text is not a number.
        val connectTimeout = deviceParameters["connectTimeoutMillis"]?.toLongOrNull() ?: 45000L
        val readTimeout = deviceParameters["readTimeoutMillis"]?.toLongOrNull() ?: 45000L

        // Jersey's LoggingFeature writes through this java.util.logging logger, which is named
        // after the device class.
        val clientLogger = java.util.logging.Logger.getLogger(DejavooCreditAuthorizationTerminalDevice::class.simpleName)
        val clientConfig = ClientConfig().register(JaxRsDejavooClient.EnsureXmlContentTypeFilter::class.java)
        // The answer classes have no empty constructors, so Jackson reads them; the terminal's
        // element names differ from the property names only in case.
        clientConfig.register(JacksonXMLProvider(XmlMapper.builder().addModule(KotlinModule.Builder().build())
            .enable(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES)
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES).build()))
        // Timeouts are set on the ClientConfig before newClient, so the built client carries them.
        clientConfig.property(ClientProperties.CONNECT_TIMEOUT, connectTimeout);
        clientConfig.property(ClientProperties.READ_TIMEOUT, readTimeout);

        val client = ClientBuilder.newClient(clientConfig)
        // TRACE maps to ALL, DEBUG to FINE, and anything else to INFO. LoggingFeature logs at
        // FINE, so bodies appear only when debug or trace is enabled.
        clientLogger.level = when {
            logger.isTraceEnabled -> Level.ALL
            logger.isDebugEnabled -> Level.FINE
            else -> Level.INFO
        }

        // PAYLOAD_ANY logs bodies of any media type, up to 1 MiB each (Jersey allocates a buffer of
        // that size for every logged body).
        client.register(LoggingFeature(
            clientLogger, Level.FINE, LoggingFeature.Verbosity.PAYLOAD_ANY, 1024 * 1024
        ))

        // The base URI uses the address parameter, not the port parameter. The port parameter is
        // only checked for being non-empty.
        val dejavooClient = JaxRsDejavooClient(client, URI("http://$address"))
        return DejavooCreditAuthorizationTerminalDevice(keyPassphrase, registerId, address, captureSignature, dejavooClient)
    }
}
