/*
 * Runs one card sale through the configured device against an in-process HTTPS terminal and checks
 * what comes back. The test starts the terminal with terminal() and configures the device with the
 * same key identifier, passphrase and version as key. It then calls authorizeSales. The terminal
 * decrypts the request and copies its amount and sale transaction ID into a fixed successful
 * payment response, which it encrypts under the same key and returns. The assertions check that
 * the device maps the copied amount, the terminal's transaction ID, the approval code and the
 * receipt text into the authorization. The server binds a fixed port, so each instance must be
 * stopped before another can start.
 */
package net.selsania.korona.pos.payment.device

import com.adyen.model.nexo.MessageCategoryType
import com.adyen.model.nexo.MessageClassType
import com.adyen.model.nexo.MessageHeader
import com.adyen.model.nexo.MessageType
import com.adyen.model.terminal.TerminalAPISecuredRequest
import com.adyen.model.terminal.TerminalAPISecuredResponse
import com.adyen.model.terminal.security.SecurityKey
import com.adyen.terminal.security.NexoCrypto
import com.adyen.terminal.serialization.TerminalAPIGsonBuilder
import com.ionspin.kotlin.bignum.integer.BigInteger
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.net.InetSocketAddress
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.runBlocking
import net.selsania.korona.pos.payment.device.configuration.AdyenCreditAuthorizationTerminalConfigurator
import net.selsania.korona.pos.payment.misc.Currency
import net.selsania.korona.pos.payment.misc.DeviceConfiguration

/**
 * The local Terminal API: nexo messages encrypted with the shared key, over HTTPS to a stand-in
 * terminal on 127.0.0.1:8443 (the port the Adyen library always uses) whose certificate chains to
 * the test root in the test resources.
 */
class AdyenCreditAuthorizationTerminalDeviceTest {

    /**
     * Both sides use this key: the terminal's NexoCrypto directly, and the device through the
     * matching deviceParameters in the test. If the identifier, passphrase or version differ
     * between them, neither side can decrypt the other's messages.
     */
    private val key = SecurityKey().apply {
        adyenCryptoVersion = 1
        keyIdentifier = "standin"
        passphrase = "secret"
        keyVersion = 1
    }

    /**
     * Returns a server that is already running; the caller owns it and must stop it to release
     * port 8443.
     */
    private fun terminal(): HttpsServer {
        val keyStore = KeyStore.getInstance("PKCS12").apply {
            AdyenCreditAuthorizationTerminalDeviceTest::class.java.getResourceAsStream("/adyen-standin.p12").use { load(it, "standin".toCharArray()) }
        }
        // Only key managers are passed, so the server presents the certificate from the key store;
        // the null trust managers and null random source leave the JVM defaults in place.
        val ssl = SSLContext.getInstance("TLS").apply {
            init(KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keyStore, "standin".toCharArray()) }.keyManagers, null, null)
        }
        val gson = TerminalAPIGsonBuilder.create()
        val crypto = NexoCrypto(key)
        // A backlog of 0 lets the system choose its default queue length.
        return HttpsServer.create(InetSocketAddress("127.0.0.1", 8443), 0).apply {
            httpsConfigurator = HttpsConfigurator(ssl)
            createContext("/nexo/") { exchange ->
                val secured = gson.fromJson(exchange.requestBody.reader().readText(), TerminalAPISecuredRequest::class.java)
                // The decrypted nexo JSON is searched with regular expressions instead of being
                // mapped to types. The amount therefore keeps its decimal text, for example 12.50,
                // and is pasted unchanged into the response.
                val request = crypto.decrypt(secured.saleToPOIRequest)
                val amount = Regex("\"RequestedAmount\"\\s*:\\s*([0-9.]+)").find(request)!!.groupValues[1]
                val saleId = Regex("\"TransactionID\"\\s*:\\s*\"([^\"]*)\"").find(request)!!.groupValues[1]
                // The sale, service and POI IDs are copied from the request so the client can pair
                // the answer with its request. The same header is then passed to the encryption
                // step.
                val header = MessageHeader().apply {
                    protocolVersion = "3.0"
                    messageClass = MessageClassType.SERVICE
                    messageCategory = MessageCategoryType.PAYMENT
                    messageType = MessageType.RESPONSE
                    saleID = secured.saleToPOIRequest.messageHeader.saleID
                    serviceID = secured.saleToPOIRequest.messageHeader.serviceID
                    poiid = secured.saleToPOIRequest.messageHeader.poiid
                }
                // The response is written as raw JSON so the amount and transaction ID go in
                // verbatim. The receipt line carries the amount in name/value form, which the test
                // later expects to be printed as "Total: 12.50".
                val response = """{"SaleToPOIResponse":{"MessageHeader":${gson.toJson(header)},"PaymentResponse":{
                    "Response":{"Result":"Success"},
                    "SaleData":{"SaleTransactionID":{"TransactionID":"$saleId","TimeStamp":"2026-12-16T08:00:00.000Z"}},
                    "POIData":{"POITransactionID":{"TransactionID":"POI-1","TimeStamp":"2026-12-16T08:00:05.000Z"}},
                    "PaymentResult":{"AmountsResp":{"AuthorizedAmount":$amount,"Currency":"EUR"},
                      "PaymentInstrumentData":{"PaymentInstrumentType":"Card","CardData":{"MaskedPAN":"411111******1111","PaymentBrand":"visa"}},
                      "PaymentAcquirerData":{"AcquirerPOIID":"P400","ApprovalCode":"A1"}},
                    "PaymentReceipt":[{"DocumentQualifier":"CashierReceipt","OutputContent":{"OutputFormat":"Text",
                      "OutputText":[{"Text":"name=Total&value=$amount"}]}}]}}}"""
                // Encrypted with the same key that decrypted the request, using the response
                // header built above.
                val answer = gson.toJson(TerminalAPISecuredResponse().apply { saleToPOIResponse = crypto.encrypt(response, header) })
                val bytes = answer.toByteArray()
                exchange.responseHeaders.add("Content-Type", "application/json")
                // Headers must be added before this call, because this call sends them. The length
                // passed is the byte count, not the character count.
                exchange.sendResponseHeaders(200, bytes.size.toLong())
                // Closing the body completes the exchange.
                exchange.responseBody.use { it.write(bytes) }
            }
            start()
        }
    }

    @Test
    fun saleOverTheLocalTerminalApi() = runBlocking {
        val server = terminal()
        try {
            val device = AdyenCreditAuthorizationTerminalConfigurator(
                DeviceConfiguration(
                    deviceParameters = mapOf(
                        "poiId" to "P400-123456789", "keyIdentifier" to "standin", "keyPassphrase" to "secret",
                        "keyVersion" to "1", "testEnvironment" to "true",
                    ),
                    portParameter = DeviceConfiguration.PortParameter.Remote("127.0.0.1"),
                )
            ).configure()
            // 1250 cents should reach the terminal as 12.50 and come back unchanged as the settled
            // amount.
            val result = device.authorizeSales(BigInteger(1250), null, Currency("EUR"), "4711", "1", "2", null, null)
            val authorization = result.getOrThrow { result.exceptionOrNull()!! }
            assertEquals(BigInteger(1250), authorization.settledAmountCent)
            assertEquals("POI-1", authorization.transactionNumber)
            assertEquals("A1", authorization.approvalCode)
            // Expects exactly one receipt document with exactly one line; the text
            // name=Total&value=12.50 must be rendered as "Total: 12.50".
            assertEquals("Total: 12.50", authorization.printDocuments.single().lines.single().line)
        } finally {
            // Runs even when an assertion fails, so the fixed port is released; 0 means the server
            // does not wait for open exchanges.
            server.stop(0)
        }
    }
}
