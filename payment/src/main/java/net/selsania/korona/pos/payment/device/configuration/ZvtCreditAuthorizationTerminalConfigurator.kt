/*
 * Turns the string device parameters of a configuration into a ZVT terminal device, using a
 * default whenever a key is missing or cannot be parsed. The port parameter decides the transport:
 * a local port gets a serial connection builder, and a remote port gets a TCP/IP one. Timeouts 1
 * and 2 reach only the serial builder. Every other option, including the fixed euro currency, goes
 * to the device unchanged in both branches.
 */
package net.selsania.korona.pos.payment.device.configuration

import java.net.InetAddress
import java.net.URI
import java.time.Duration
import java.util.Currency

import net.selsania.korona.pos.payment.device.ZvtCreditAuthorizationTerminalDevice
import net.selsania.korona.pos.payment.misc.DeviceConfiguration
import net.selsania.korona.pos.zvt.io.transport.SerialTransportConnection
import net.selsania.korona.pos.zvt.io.transport.TcpIpTransportConnection
import net.selsania.korona.pos.zvt.io.transport.TransportConnection

class ZvtCreditAuthorizationTerminalConfigurator(override val configuration: DeviceConfiguration) :
    CreditAuthorizationTerminalDeviceConfigurator<ZvtCreditAuthorizationTerminalDevice> {

    override fun configure(): ZvtCreditAuthorizationTerminalDevice {
        // A missing key and a value that is not a whole number both give 60000 ms. For example,
        // "abc" yields 60000.
        val timeout3Millis: Long = configuration.deviceParameters["timeout3Millis"]?.toLongOrNull() ?: 60000L
        val timeout4Millis: Long = configuration.deviceParameters["timeout4Millis"]?.toLongOrNull() ?: 60000L
        // Stays null when the key is absent or unparsable, because no default is supplied.
        val statusEnquiryIntervalSeconds: Long? = configuration.deviceParameters["statusEnquiryIntervalSeconds"]?.toLongOrNull()
        val terminalPassword: String = configuration.deviceParameters["terminalPassword"] ?: "12345"
        // toBoolean is true only for "true" in any letter case. Any other text, such as "yes" or
        // "1", gives false.
        val useAlwaysNewConnection: Boolean = configuration.deviceParameters["useAlwaysNewConnection"]?.toBoolean() ?: false
        val usePosPrinter: Boolean = configuration.deviceParameters["usePosPrinter"]?.toBoolean() ?: false
        // Zero is used when the key is missing or not an integer.
        val printerCharsPerLine: Int = configuration.deviceParameters["printerCharsPerLine"]?.toIntOrNull() ?: 0
        val selfCheckoutConfiguration: Boolean = configuration.deviceParameters["selfCheckoutConfiguration"]?.toBoolean() ?: false
        val usePrinterReadyOption: Boolean = configuration.deviceParameters["usePrinterReadyOption"]?.toBoolean() ?: false
        // The device always gets euro, whatever the configuration holds.
        val currency = "EUR"

        // Both branches pass identical device arguments and differ only in the transport builder.
        return when (val portParameter = configuration.portParameter) {
            is DeviceConfiguration.PortParameter.Local -> {
                // These two timeouts are read only here, because only the serial builder takes
                // them.
                val timeout1Millis: Long = configuration.deviceParameters["timeout1Millis"]?.toLongOrNull() ?: 60000L
                val timeout2Millis: Long = configuration.deviceParameters["timeout2Millis"]?.toLongOrNull() ?: 60000L
                val builder = createSerialConnectionBuilder(
                    portParameter.port, timeout1Millis, timeout2Millis
                )

                ZvtCreditAuthorizationTerminalDevice(
                    timeout3Millis,
                    timeout4Millis,
                    terminalPassword,
                    usePosPrinter,
                    printerCharsPerLine,
                    useAlwaysNewConnection,
                    selfCheckoutConfiguration,
                    builder,
                    Currency.getInstance(currency),
                    usePrinterReadyOption,
                    statusEnquiryIntervalSeconds
                )
            }
            is DeviceConfiguration.PortParameter.Remote -> {
                val address = URI("socket://${portParameter.port}")
                // getByName may block on a DNS lookup for a host name, and it throws
                // UnknownHostException when the name cannot be resolved.
                val builder = TcpIpTransportConnection.build()
                    .at(InetAddress.getByName(address.host), address.port)

                ZvtCreditAuthorizationTerminalDevice(
                    timeout3Millis,
                    timeout4Millis,
                    terminalPassword,
                    usePosPrinter,
                    printerCharsPerLine,
                    useAlwaysNewConnection,
                    selfCheckoutConfiguration,
                    builder,
                    Currency.getInstance(currency),
                    usePrinterReadyOption,
                    statusEnquiryIntervalSeconds
                )
            }
        }
    }

    companion object {
        /**
         * A null timeout skips its setter and leaves the builder's own value in place. configure
         * always passes non-null values, so both setters run from there.
         */
        private fun createSerialConnectionBuilder(device: String, timeout1Millis: Long?, timeout2Millis: Long?): TransportConnection.Factory {
            val serialConnectionBuilder = SerialTransportConnection.build(device)
            if (timeout1Millis != null) serialConnectionBuilder.timeout1(Duration.ofMillis(timeout1Millis))
            if (timeout2Millis != null) serialConnectionBuilder.timeout2(Duration.ofMillis(timeout2Millis))
            return serialConnectionBuilder
        }
    }
}
