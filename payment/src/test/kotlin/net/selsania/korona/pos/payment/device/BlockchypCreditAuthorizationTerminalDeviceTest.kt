/*
 * Checks that the configured device charges through a local gateway and converts between the
 * decimal amounts it exchanges and the cents stored in the authorization. Each test points the
 * device at a StandInHost through both a system property and the remote port parameter, calls
 * authorizeSales once and inspects the result. The handler echoes the request's amount back as the
 * authorized amount, so a correct settled amount shows that the conversion out and back agree. The
 * system property is global to the JVM and stays set after a test, so each test sets it again
 * before configuring its device.
 */
package net.selsania.korona.pos.payment.device

import com.fasterxml.jackson.databind.ObjectMapper
import com.ionspin.kotlin.bignum.integer.BigInteger
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.runBlocking
import net.selsania.korona.pos.payment.device.configuration.BlockchypCreditAuthorizationTerminalConfigurator
import net.selsania.korona.pos.payment.misc.Currency
import net.selsania.korona.pos.payment.misc.DeviceConfiguration
import net.selsania.korona.pos.payment.misc.Payment

class BlockchypCreditAuthorizationTerminalDeviceTest {

    @Test
    fun saleIsChargedInDollarsAndReportedInCents() = runBlocking {
        val mapper = ObjectMapper()
        // Only /api/charge gets an answer; any other path returns 404. transactionRef is copied
        // from the request into the reply.
        StandInHost { path, body ->
            val request = mapper.readTree(body)
            when (path) {
                "/api/charge" -> 200 to """{"isSuccess":true,"isApproved":true,"transactionId":"T-1",
                    "transactionRef":"${request["transactionRef"].asText()}","authCode":"A1","maskedPan":"****1111",
                    "authorizedAmount":"${request["amount"].asText()}","tipAmount":"0.00","paymentType":"VISA"}"""
                else -> 404 to ""
            }
        }.use { host ->
            System.setProperty("blockchyp.gateway", "http://${host.address}")
            val device = BlockchypCreditAuthorizationTerminalConfigurator(
                DeviceConfiguration(
                    deviceParameters = mapOf("apiKey" to "k", "bearerToken" to "b", "terminalName" to "lane1"),
                    portParameter = DeviceConfiguration.PortParameter.Remote(host.address),
                )
            ).configure()
            // getOrNull()!! turns any failure into a null-pointer exception, which fails the test
            // but hides the original cause.
            val authorization = device.authorizeSales(BigInteger(1250), null, Currency("USD"), "R-7", "1", "2", null, null).getOrNull()!!
            assertEquals(BigInteger(1250), authorization.settledAmountCent)
            assertEquals("T-1", authorization.transactionNumber)
            assertEquals(Payment.Authorization.TransactionType.SALES, authorization.transactionType)
        }
    }

    @Test
    fun reportedSurchargeIsAddedInCents() = runBlocking {
        StandInHost { path, body ->
            val request = ObjectMapper().readTree(body)
            // The reply reports a surcharge of 0.38 in receiptSuggestions while the tip stays at
            // 0.00.
            if (path != "/api/charge") 404 to "" else 200 to """{"isSuccess":true,"isApproved":true,"transactionId":"T-2",
                "authorizedAmount":"${request["amount"].asText()}","tipAmount":"0.00","paymentType":"VISA",
                "receiptSuggestions":{"surcharge":"0.38"}}"""
        }.use { host ->
            System.setProperty("blockchyp.gateway", "http://${host.address}")
            val device = BlockchypCreditAuthorizationTerminalConfigurator(
                DeviceConfiguration(
                    deviceParameters = mapOf("apiKey" to "k", "bearerToken" to "b", "terminalName" to "lane1"),
                    portParameter = DeviceConfiguration.PortParameter.Remote(host.address),
                )
            ).configure()
            // The seventh argument is passed as "surcharge"; with it, the device is expected to
            // apply the surcharge the gateway reports.
            val authorization = device.authorizeSales(BigInteger(1250), null, Currency("USD"), "R-8", "1", "2", "surcharge", null).getOrNull()!!
            // 1250 + 38 = 1288: the reported 0.38 becomes 38 cents, is added to the settled amount
            // and is also reported as the tip amount.
            assertEquals(BigInteger(1288), authorization.settledAmountCent)
            assertEquals(BigInteger(38), authorization.tipAmountCent)
        }
    }
}
