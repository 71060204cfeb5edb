/*
 * Builds a BlockChyp terminal device from the configured credentials and terminal settings.
 * configure rejects an empty parameter map or port, takes the required keys, and fills
 * APICredentials for a BlockChypClient. The client's PaymentLogger output is routed to this
 * class's SLF4J logger through an adapter object. The client is then passed to the device together
 * with the terminal name, flags and timeout.
 */
package net.selsania.korona.pos.payment.device.configuration

import com.blockchyp.client.APICredentials
import com.blockchyp.client.BlockChypClient
import com.blockchyp.client.PaymentLogger
import net.selsania.korona.pos.payment.device.BlockchypCreditAuthorizationTerminalDevice
import net.selsania.korona.pos.payment.misc.DeviceConfiguration
import net.selsania.korona.pos.payment.misc.model.DeviceCreationException
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class BlockchypCreditAuthorizationTerminalConfigurator(override val configuration: DeviceConfiguration): CreditAuthorizationTerminalDeviceConfigurator<BlockchypCreditAuthorizationTerminalDevice> {
    /**
     * Named by the simple class name. The adapter below writes through it.
     */
    val logger: Logger = LoggerFactory.getLogger(this::class.java.simpleName)

    /**
     * Each PaymentLogger level maps to the SLF4J level of the same name. SLF4J has no fatal level,
     * so fatal goes to error. The string template turns a null message into "null".
     */
    private val BLOCKCHYP_LOGGER = object: PaymentLogger {

        override fun debug(message: Any?) {
            logger.debug("$message")
        }

        override fun debug(message: Any?, th: Throwable?) {
            logger.debug("$message", th)
        }

        override fun error(message: Any?) {
            logger.error("$message")
        }

        override fun error(message: Any?, th: Throwable?) {
            logger.error("$message", th)
        }

        override fun fatal(message: Any?) {
            logger.error("$message")
        }

        override fun fatal(message: Any?, th: Throwable?) {
            logger.error("$message", th)
        }

        override fun info(message: Any?) {
            logger.info("$message")
        }

        override fun info(message: Any?, th: Throwable?) {
            logger.info("$message", th)
        }
    }

    override fun configure(): BlockchypCreditAuthorizationTerminalDevice {
        if(configuration.deviceParameters.isEmpty())
            throw DeviceCreationException("No device parameters found for Blockchyp Terminal init")

        if(configuration.portParameter.port.isEmpty())
            throw DeviceCreationException("No device address and port found for Blockchyp Terminal init")

        val deviceParameters = configuration.deviceParameters
        // apiKey, bearerToken and terminalName are required, while signingKey falls back to an
        // empty string.
        val apiKey = deviceParameters["apiKey"] ?: throw DeviceCreationException("Missing apiKey")
        val bearerToken = deviceParameters["bearerToken"] ?: throw DeviceCreationException("Missing bearerToken")
        val signingKey = deviceParameters["signingKey"] ?: ""
        val terminalName = deviceParameters["terminalName"] ?: throw DeviceCreationException("Missing terminalName")
        // True only when the value is "true" in any case. A missing key gives false.
        val captureSignature = deviceParameters["signatureCapture"].toBoolean()
        val useLineItemDisplay = deviceParameters["useLineItemDisplay"].toBoolean()
        val test = deviceParameters["useLineItemDisplay"].toBoolean()
        // The timeout defaults to 60000 and is passed to the device unchanged as a Long.
        val timeout = deviceParameters["timeout"]?.toLongOrNull() ?: 60000L


        val apiCreds = APICredentials()
        apiCreds.apiKey = apiKey
        apiCreds.signingKey = signingKey
        apiCreds.bearerToken = bearerToken

        val terminal = BlockChypClient(apiCreds)
        // The adapter is set before the device receives the client, so the client logs through
        // SLF4J from its first call.
        terminal.paymentLogger = BLOCKCHYP_LOGGER

        return BlockchypCreditAuthorizationTerminalDevice(test, terminal, terminalName, captureSignature, useLineItemDisplay, timeout)
    }
}
