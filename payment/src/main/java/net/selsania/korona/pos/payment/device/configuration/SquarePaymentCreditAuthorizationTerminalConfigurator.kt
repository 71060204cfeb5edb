/*
 * Builds a SquarePaymentCreditAuthorizationTerminalDevice around a SquareClient that authenticates
 * with a bearer access token. The port string must be non-empty, although configure() never reads
 * it. accessToken and deviceId are required; locationId defaults to an empty string and the
 * transaction timeout to 45000 ms.
 */
package net.selsania.korona.pos.payment.device.configuration

import com.squareup.square.Environment
import com.squareup.square.SquareClient
import com.squareup.square.authentication.BearerAuthModel
import net.selsania.korona.pos.payment.device.SquarePaymentCreditAuthorizationTerminalDevice
import net.selsania.korona.pos.payment.misc.DeviceConfiguration
import net.selsania.korona.pos.payment.misc.model.DeviceCreationException

/**
 * The configurator is responsible for initializing the communication transport hierarchy
 * and the main device with the imported parameters.
 */
class SquarePaymentCreditAuthorizationTerminalConfigurator(
    override val configuration: DeviceConfiguration
) : CreditAuthorizationTerminalDeviceConfigurator<SquarePaymentCreditAuthorizationTerminalDevice> {
    override fun configure(): SquarePaymentCreditAuthorizationTerminalDevice {
        if (configuration.deviceParameters.isEmpty()) {
            throw DeviceCreationException("No device parameters found for Square Terminal init")
        }
        if (configuration.portParameter.port.isEmpty()) {
            throw DeviceCreationException("No device address and port found for Square Terminal init")
        }
        val params = configuration.deviceParameters
        val accessToken =
            params["accessToken"] ?: throw DeviceCreationException("Missing accessToken")
        val deviceId = params["deviceId"] ?: throw DeviceCreationException("Missing deviceId")
        val locationId = (params["locationId"] ?: "")
        // toLongOrNull() makes a non-numeric value fall back to 45000 instead of throwing.
        val timeout = (params["transactionTimeoutMillis"]?.toLongOrNull() ?: 45000)

        val squareClient = SquareClient.Builder()
            // "baseUrl" points the client at another host, e.g. a stand-in on 127.0.0.1
            .environment(if (params["baseUrl"] != null) Environment.CUSTOM else Environment.PRODUCTION)
            .customUrl(params["baseUrl"] ?: "https://connect.squareup.com")
            .bearerAuthCredentials(
                BearerAuthModel.Builder(accessToken).build()
            )
            .build()

        // The timeout comes before the device and location ids in the constructor call, so the
        // order must match the device's parameters.
        return SquarePaymentCreditAuthorizationTerminalDevice(squareClient, timeout, deviceId, locationId)
    }
}
