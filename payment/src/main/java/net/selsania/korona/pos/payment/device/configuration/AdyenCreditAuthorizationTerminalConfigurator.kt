/*
 * Builds an Adyen terminal device that talks to the terminal over the local network through the
 * Terminal API. configure checks the configuration, reads key settings, timeouts and printer width
 * from the device parameters, and fills an Adyen Config with the environment, the local endpoint,
 * an SSLContext and a hostname verifier. The SSLContext comes from createSSLContext and trusts the
 * bundled PEM certificate for the chosen environment. securityKey then builds the key for
 * TerminalLocalAPI. Errors from certificate loading, SSL setup and Nexo crypto all reach the
 * caller as DeviceCreationException.
 */
package net.selsania.korona.pos.payment.device.configuration

import com.adyen.Client
import com.adyen.Config
import com.adyen.enums.Environment
import com.adyen.httpclient.TerminalLocalAPIHostnameVerifier
import com.adyen.model.terminal.security.SecurityKey
import com.adyen.service.TerminalLocalAPI
import com.adyen.terminal.security.exception.NexoCryptoException
import com.adyen.util.CertificateUtil
import java.io.IOException
import java.security.GeneralSecurityException
import java.security.KeyStore
import java.security.SecureRandom
import java.security.cert.Certificate
import java.security.cert.CertificateException
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import net.selsania.korona.pos.payment.device.AdyenCreditAuthorizationTerminalDevice
import net.selsania.korona.pos.payment.misc.DeviceConfiguration
import net.selsania.korona.pos.payment.misc.model.DeviceCreationException

class AdyenCreditAuthorizationTerminalConfigurator(override val configuration: DeviceConfiguration): CreditAuthorizationTerminalDeviceConfigurator<AdyenCreditAuthorizationTerminalDevice> {
    override fun configure(): AdyenCreditAuthorizationTerminalDevice {
        try {
            // Both checks run before any parameter is read, so an empty parameter map or an empty
            // port string stops creation at once.
            if(configuration.deviceParameters.isEmpty())
                throw DeviceCreationException("No device parameters found for Square Terminal init")

            if(configuration.portParameter.port.isEmpty())
                throw DeviceCreationException("No device address and port found for Square Terminal init")

            val deviceParameters = configuration.deviceParameters
            val address = configuration.portParameter.port

            // poiId is the only required key. keyIdentifier and keyPassphrase fall back to empty
            // strings, and keyVersion falls back to 1 when it is missing or not an integer, so
            // "v2" gives 1.
            val poiId = deviceParameters["poiId"] ?: throw DeviceCreationException("Missing poiId")
            val keyIdentifier = deviceParameters["keyIdentifier"] ?: ""
            val keyVersion = deviceParameters["keyVersion"]?.toIntOrNull() ?: 1
            val keyPassphrase = deviceParameters["keyPassphrase"] ?: ""
            // toBoolean on a nullable String is true only for "true" in any case, so a missing or
            // misspelled value selects LIVE.
            val testEnvironment = deviceParameters["testEnvironment"].toBoolean()
            // Timeouts default to 60000 ms and also fall back when the text is not a number.
            val connectionTimeoutMillis = deviceParameters["connectionTimeoutMillis"]?.toLongOrNull() ?: 60000L
            val readTimeoutMillis = deviceParameters["readTimeoutMillis"]?.toLongOrNull() ?: 60000L
            val printerCharsPerLine = deviceParameters["printerCharsPerLine"]?.toIntOrNull() ?: 42

            val config = Config()
            config.applicationName = "KORONA.pos Client"

            // Enable over test / live channel
            val environment: Environment = if(testEnvironment) Environment.TEST else Environment.LIVE
            config.environment = environment

            // Config.getTerminalApiLocalEndpoint() returns the local endpoint URL that should be used when Terminal API is used against a device in the local network. It is set using the Config. Optional for cloud communication.
            config.setTerminalApiLocalEndpoint("https://$address")

            // Trust the Adyen terminal fleet certificate of the selected environment
            val certificatePath = if(testEnvironment) "/adyen-terminalfleet-test.pem" else "/adyen-terminalfleet-live.pem"
            // The certificate resource follows the same testEnvironment flag, so TEST always pairs
            // with the test PEM. use closes the stream even when loading throws.
            try {
                this::class.java.getResourceAsStream(certificatePath).use {
                    inputStream -> val certificate =
                    CertificateUtil.loadCertificate(inputStream)
                    config.sslContext = createSSLContext(certificate)
                }
            } catch (e: CertificateException) {
                throw DeviceCreationException("Error loading certificate from path", e)
            } catch (e: IOException) {
                throw DeviceCreationException("Error loading certificate from path", e)
            }
            // The verifier gets the same environment as the Config, so the endpoint, the
            // certificate and the hostname check all refer to one environment.
            config.hostnameVerifier = TerminalLocalAPIHostnameVerifier(environment)
            // toInt keeps only the low 32 bits, so a value above Int.MAX_VALUE wraps around.
            config.connectionTimeoutMillis = connectionTimeoutMillis.toInt()
            config.readTimeoutMillis = readTimeoutMillis.toInt()

            // Client is created only after every Config field has been set.
            val client = Client(config)

            val terminalApi = TerminalLocalAPI(client, securityKey(keyIdentifier, keyPassphrase, keyVersion))

            return AdyenCreditAuthorizationTerminalDevice(keyIdentifier, keyPassphrase, terminalApi, keyVersion, printerCharsPerLine, poiId)

        } catch (e: NexoCryptoException) {
            // Only NexoCryptoException is caught here. Any DeviceCreationException thrown earlier
            // in the try passes through unchanged.
            throw DeviceCreationException("Error creating Adyen Device", e)
        }
    }

    /**
     * adyenCryptoVersion is always 1. The other fields copy the parameters, so with the defaults
     * the key has an empty identifier and passphrase and version 1.
     */
    private fun securityKey(keyIdentifier: String, keyPassphrase: String, keyVersion: Int): SecurityKey {

        return SecurityKey().apply {
            this.adyenCryptoVersion = 1
            this.keyIdentifier = keyIdentifier
            this.passphrase = keyPassphrase
            this.keyVersion = keyVersion
        }

    }

    /**
     * Builds an in-memory trust store that holds only the given certificate and turns it into
     * trust managers for a new SSLContext.
     */
    private fun createSSLContext(terminalCertificate: Certificate): SSLContext {
        try {
            // Create default KeyStore
            val trustStore =
                KeyStore.getInstance(KeyStore.getDefaultType()).apply {
                    // load(null, null) creates an empty keystore. setCertificateEntry would fail
                    // on a keystore that has not been loaded.
                    load(null, null)
                    setCertificateEntry("adyenRootCertificate", terminalCertificate)
                }
            // Wrap default TrustManager
            val trustFactory =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply {
                    init(trustStore)
                }
            val trustManager = trustFactory.trustManagers
            // Create SSLContext trusting only the keystore above
            val sc = SSLContext.getInstance("SSL")
            // Passing null key managers means no client certificate is presented. Only server
            // trust is configured.
            sc.init(null, trustManager, SecureRandom())
            return sc
        } catch (e: GeneralSecurityException) {
            // KeyStore, TrustManagerFactory and SSLContext failures all extend
            // GeneralSecurityException and are reported with the same message as resource loading.
            throw DeviceCreationException("Error loading certificate from path", e)
        } catch (e: IOException) {
            throw DeviceCreationException("Error loading certificate from path", e)
        }
    }
}
