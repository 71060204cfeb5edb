/*
 * Checks a two-step sale. The device first creates a transaction over SOAP and receives a
 * transport key. It then runs that transaction on the device over HTTP, passing the key, and reads
 * a JSON result. One StandInHost serves both steps; the merchantware.host system property and the
 * remote port parameter both point at it. The amount captured from the SOAP request is shared by
 * both branches, so the approval carries the right amount only if the SOAP call comes first.
 */
package net.selsania.korona.pos.payment.device

import com.ionspin.kotlin.bignum.integer.BigInteger
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import net.selsania.korona.pos.payment.device.configuration.GeniusCreditAuthorizationTerminalConfigurator
import net.selsania.korona.pos.payment.misc.Currency
import net.selsania.korona.pos.payment.misc.DeviceConfiguration

/**
 * Transport.web (SOAP) stages the sale, the Genius device (CED JSON over HTTP) runs it.
 */
class GeniusCreditAuthorizationTerminalDeviceTest {

    @Test
    fun saleIsStagedAndRunOnTheDevice() = runBlocking {
        // Stays empty until the SOAP request arrives; the device branch echoes whatever it holds
        // at that moment.
        var amount = ""
        StandInHost { path, body ->
            when {
                path == "/v4/transportService.asmx" -> {
                    amount = Regex("<Amount>([^<]*)</Amount>").find(body)!!.groupValues[1]
                    200 to """<?xml version="1.0" encoding="utf-8"?><soap:Envelope xmlns:soap="http://schemas.xmlsoap.org/soap/envelope/">
                        <soap:Body><CreateTransactionResponse xmlns="http://transport.merchantware.net/v4/"><CreateTransactionResult>
                        <TransportKey>TK-1</TransportKey><ValidationKey>VK</ValidationKey><Messages/></CreateTransactionResult>
                        </CreateTransactionResponse></soap:Body></soap:Envelope>"""
                }
                // Answers only when the query carries TK-1, the key returned by the SOAP call, so
                // the test fails if the device does not pass the key on.
                path.startsWith("/v2/pos?") && path.contains("TransportKey=TK-1") -> 200 to
                    """{"Status":"APPROVED","AmountApproved":"$amount","AuthorizationCode":"A1","Token":"tok-1",
                       "PaymentType":"VISA","AccountNumber":"****1111","TransactionType":"SALE"}"""
                else -> 404 to ""
            }
        }.use { host ->
            System.setProperty("merchantware.host", "http://${host.address}")
            val device = GeniusCreditAuthorizationTerminalConfigurator(
                DeviceConfiguration(
                    deviceParameters = mapOf("merchantName" to "m", "merchantKey" to "k", "siteId" to "s", "dba" to "Shop"),
                    portParameter = DeviceConfiguration.PortParameter.Remote(host.address),
                ),
                "1.0",
            ).configure()
            val authorization = device.authorizeSales(BigInteger(1250), null, Currency("USD"), "4711", "12", "2", null, null).getOrNull()!!
            // 1250 cents must be sent in the SOAP request as 12.50, with two decimals.
            assertEquals("12.50", amount)
            assertEquals(BigInteger(1250), authorization.settledAmountCent)
            // The reference number comes from the Token field of the device's JSON, not from the
            // transport key.
            assertEquals("tok-1", authorization.refNumber)
            // The authorization must be marked final.
            assertTrue(authorization.final)
        }
    }
}
