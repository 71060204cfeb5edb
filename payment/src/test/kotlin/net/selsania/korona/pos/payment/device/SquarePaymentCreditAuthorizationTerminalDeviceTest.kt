/*
 * Checks that a terminal checkout is created and then polled until it reaches a final status. It
 * also checks that a checkout which is cancelled, or never completes, yields a failure. The
 * StandInHost answers the create request with PENDING and each later request for the checkout ID
 * with a fixed status, so the device must poll at least once. In the second test, both sales share
 * one host and checkout IDs are numbered in creation order. The first sale therefore gets co-1 and
 * the second co-2, and the request paths decide which is cancelled and which stays pending.
 */
package net.selsania.korona.pos.payment.device

import com.fasterxml.jackson.databind.ObjectMapper
import com.ionspin.kotlin.bignum.integer.BigInteger
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import net.selsania.korona.pos.payment.device.configuration.SquarePaymentCreditAuthorizationTerminalConfigurator
import net.selsania.korona.pos.payment.misc.Currency
import net.selsania.korona.pos.payment.misc.DeviceConfiguration

class SquarePaymentCreditAuthorizationTerminalDeviceTest {

    @Test
    fun terminalCheckoutIsPolledUntilCompleted() = runBlocking {
        val mapper = ObjectMapper()
        var amount = 0L
        // Rebuilt on each call, so it reports the amount most recently set by a create request.
        fun checkout(id: String, status: String) = """{"checkout":{"id":"$id","status":"$status","app_id":"app",
            "amount_money":{"amount":$amount,"currency":"USD"},"device_options":{"device_id":"dev-1"}}}"""
        StandInHost { path, body ->
            when {
                path == "/v2/terminals/checkouts" -> {
                    // Read as a whole number from the nested amount_money object; the
                    // settled-amount assertion shows 1250 cents must arrive as 1250.
                    amount = mapper.readTree(body)["checkout"]["amount_money"]["amount"].asLong()
                    200 to checkout("co-1", "PENDING")
                }
                // A poll of co-1 completes at once; polling any other ID returns 404.
                path == "/v2/terminals/checkouts/co-1" -> 200 to checkout("co-1", "COMPLETED")
                else -> 404 to "{}"
            }
        }.use { host ->
            val device = SquarePaymentCreditAuthorizationTerminalConfigurator(
                DeviceConfiguration(
                    deviceParameters = mapOf("accessToken" to "t", "deviceId" to "dev-1", "baseUrl" to "http://${host.address}"),
                    portParameter = DeviceConfiguration.PortParameter.Remote(host.address),
                )
            ).configure()
            val authorization = device.authorizeSales(BigInteger(1250), null, Currency("USD"), "4711", "1", "2", null, null).getOrNull()!!
            assertEquals(BigInteger(1250), authorization.settledAmountCent)
            assertEquals("co-1", authorization.transactionNumber)
        }
    }

    @Test
    fun cancelledOrUnfinishedCheckoutIsAFailure() = runBlocking {
        // Incremented on each create, which gives co-1 to the first sale and co-2 to the second.
        var created = 0
        val cancelled = mutableListOf<String>()
        fun checkout(id: String, status: String) = """{"checkout":{"id":"$id","status":"$status","app_id":"app",
            "amount_money":{"amount":1250,"currency":"USD"},"device_options":{"device_id":"dev-1"}}}"""
        StandInHost { path, _ ->
            when (path) {
                "/v2/terminals/checkouts" -> 200 to checkout("co-${++created}", "PENDING")
                "/v2/terminals/checkouts/co-1" -> 200 to checkout("co-1", "CANCELED")
                "/v2/terminals/checkouts/co-2" -> 200 to checkout("co-2", "PENDING")
                "/v2/terminals/checkouts/co-2/cancel" -> { cancelled += "co-2"; 200 to checkout("co-2", "CANCEL_REQUESTED") }
                else -> 404 to "{}"
            }
        }.use { host ->
            val device = SquarePaymentCreditAuthorizationTerminalConfigurator(
                DeviceConfiguration(
                    deviceParameters = mapOf("accessToken" to "t", "deviceId" to "dev-1", "baseUrl" to "http://${host.address}",
                        "transactionTimeoutMillis" to "1000"),
                    portParameter = DeviceConfiguration.PortParameter.Remote(host.address),
                )
            ).configure()
            // The customer cancels on the terminal; then a checkout stays pending past the timeout.
            assertTrue(device.authorizeSales(BigInteger(1250), null, Currency("USD"), "4711", "1", "2", null, null).isFailure)
            // co-2 stays PENDING on every poll, so after the 1000 ms transaction timeout the
            // device is expected to request its cancellation.
            assertTrue(device.authorizeSales(BigInteger(1250), null, Currency("USD"), "4712", "1", "2", null, null).isFailure)
            // Only co-2 is cancelled, and only once: co-1 was already CANCELED on the terminal and
            // needs no cancel request.
            assertEquals(listOf("co-2"), cancelled)
        }
    }
}
