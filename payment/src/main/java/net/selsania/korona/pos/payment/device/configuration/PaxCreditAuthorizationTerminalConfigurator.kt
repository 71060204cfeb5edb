/*
 * Builds a PaxCreditAuthorizationTerminalDevice around a PosLink set up for TCP. The destination
 * comes from the port string in one of three ways: an http or https URL is fetched and its
 * response parsed for IPaddress and Port tags; a "host:port" string is split; anything else is
 * used as the host with port 10009. A successful fetch is written to a "poslink" file in the
 * working directory, and that file is read back when a later fetch fails, so the last good answer
 * can still be used. Receipt length, tip printing and signature capture are passed to the device
 * unchanged.
 */
package net.selsania.korona.pos.payment.device.configuration

import com.pax.poslink.CommSetting
import com.pax.poslink.PosLink
import java.net.URI
import java.nio.file.Files
import java.nio.file.Path
import net.selsania.korona.pos.payment.device.PaxCreditAuthorizationTerminalDevice
import net.selsania.korona.pos.payment.misc.DeviceConfiguration
import net.selsania.korona.pos.payment.misc.model.DeviceCreationException
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * The configurator is responsible for initializing the communication transport hierarchy
 * and the main device with the imported parameters.
 */
class PaxCreditAuthorizationTerminalConfigurator(
    override val configuration: DeviceConfiguration
) : CreditAuthorizationTerminalDeviceConfigurator<PaxCreditAuthorizationTerminalDevice> {

    val logger: Logger = LoggerFactory.getLogger(PaxCreditAuthorizationTerminalConfigurator::class.java)

    override fun configure(): PaxCreditAuthorizationTerminalDevice {
        if (configuration.deviceParameters.isEmpty()) {
            throw DeviceCreationException("No device parameters found for Pax Terminal init")
        }
        if (configuration.portParameter.port.isEmpty()) {
            throw DeviceCreationException("No device address and port found for Pax Terminal init")
        }
        val params = configuration.deviceParameters
        // Both flags are true only for "true" in any letter case; maxReceiptLength defaults to 8,
        // and a non-numeric value throws NumberFormatException.
        var printTipOnAdjust = params["printTipOnAdjust"].toBoolean()
        val maxReceiptLength = (params["maxReceiptLength"]?.toInt() ?: 8)
        val captureSignature = params["signatureCapture"].toBoolean()
        val timeout = params["timeout"]?.toLongOrNull()

        var ip = configuration.portParameter.port
        var port = "10009"
        val commSetting = CommSetting()

        // startsWith("http") matches both http and https URLs.
        if (ip.startsWith("http")) {
            val posLinkCacheFile = Path.of("poslink")
            var response: String? = null
            runCatching { // try to get dynamic IP via webservice
                logger.debug("getting PAX IP via webservice: $ip")
                val ipUrl = URI.create(ip).toURL()
                val connection = ipUrl.openConnection()
                // Ten-second connect and read limits keep device creation from waiting
                // indefinitely on the lookup service.
                connection.connectTimeout = 10_000
                connection.readTimeout = 10_000
                // The body is decoded as UTF-8 and written to the cache before it is assigned, so
                // the cache is written only after the whole body has been read.
                response = connection.getInputStream().use { inputStream ->
                    inputStream
                        .readAllBytes()
                        .toString(Charsets.UTF_8)
                        .also { Files.writeString(posLinkCacheFile, it) }
                }
            }.onFailure { e ->
                // error trying to get via http, try to use last cached result
                logger.error("An error occurred fetching the PAX device IP via $ip, trying to use cached result instead.", e)
                // If the cache cannot be read, the exception thrown here is not caught by any
                // runCatching and leaves configure() as DeviceCreationException.
                runCatching { response = Files.readString(posLinkCacheFile) }
                    .onFailure {
                        logger.error("Cannot read poslink file", it)
                        throw DeviceCreationException("Creation of Pax Device Failed")
                    }
                    .onSuccess {
                        // A cached text shorter than 20 characters is rejected as unusable.
                        if (response?.length ?: 0 < 20) {
                            logger.error("Cannot read poslink file. File is empty.")
                            throw DeviceCreationException("Creation of Pax Device Failed")
                        }
                    }
            }
            val ipFromWebservice = (response ?: "").replace("\n", "").replace("\r", "")
            // When a tag is absent, the pattern does not match and the whole response is kept, so
            // the length check below usually rejects it.
            val responseIp = ipFromWebservice.replace("^.*<IPaddress>(.*)</IPaddress>.*$".toRegex(), "$1")
            val responsePort = ipFromWebservice.replace("^.*<Port>(.*)</Port>.*$".toRegex(), "$1")
            // Values are taken only if the address is 7 to 15 characters and the port 3 to 6;
            // otherwise device creation fails.
            if (responseIp.length in 7..<16 && responsePort.length in 3..<7) {
                ip = responseIp
                port = responsePort
            } else {
                logger.error("No usable PAX address and port found in the service response.")
                throw DeviceCreationException("Creation of Pax Device Failed")
            }
        } else if (ip.contains(":")) {
            // extract IP
            val ipSplit = ip.split(":")
            ip = ipSplit[0]
            port = ipSplit[1]
        }
        commSetting.destIP = ip
        commSetting.destPort = port
        commSetting.type = "TCP"

        val posLink = PosLink()
        // The communication settings are applied before the PosLink is handed to the device.
        posLink.SetCommSetting(commSetting)

        return PaxCreditAuthorizationTerminalDevice(
            posLink,
            maxReceiptLength,
            printTipOnAdjust,
            captureSignature
        )
    }
}
