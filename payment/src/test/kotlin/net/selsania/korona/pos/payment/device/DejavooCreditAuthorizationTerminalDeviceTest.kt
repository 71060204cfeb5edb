/*
 * Checks two cases against a host that takes the transaction as URL-encoded XML in the query
 * string. The first is a normal approved sale; the second is a sale whose answer times out and
 * must be voided. The handler ignores the body: it decodes everything after TerminalTransaction=
 * and reads tags with regular expressions. The first test copies the amount and invoice number
 * into an approved reply. The second records the amount for each transaction type and delays only
 * the sale, so the client's read timeout expires and the device sends a void afterwards.
 */
package net.selsania.korona.pos.payment.device

import com.ionspin.kotlin.bignum.integer.BigInteger
import java.net.URLDecoder
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import net.selsania.korona.pos.payment.device.configuration.DejavooCreditAuthorizationTerminalConfigurator
import net.selsania.korona.pos.payment.misc.Currency
import net.selsania.korona.pos.payment.misc.DeviceConfiguration

class DejavooCreditAuthorizationTerminalDeviceTest {

    @Test
    fun saleIsSentToCgiAndApproved() = runBlocking {
        StandInHost { path, _ ->
            val request = URLDecoder.decode(path.substringAfter("TerminalTransaction=", ""), Charsets.UTF_8)
            val amount = Regex("<Amount>([^<]*)</Amount>").find(request)?.groupValues?.get(1)
            val invoice = Regex("<InvNum>([^<]*)</InvNum>").find(request)?.groupValues?.get(1)
            // Returns 404 unless the path is the CGI page and an amount was sent. The reply is
            // wrapped in xmp tags and carries the card's last four digits in ExtData.
            if (!path.startsWith("/cgi.html") || amount == null) 404 to "" else 200 to
                "<xmp><response><RefId>1</RefId><RegisterId>7</RegisterId><InvNum>$invoice</InvNum>" +
                "<ResultCode>0</ResultCode><RespMSG>APPROVED</RespMSG><Message>Approved</Message>" +
                "<AuthCode>A5</AuthCode><PNRef>P1</PNRef><PaymentType>Credit</PaymentType><TransType>Sale</TransType>" +
                "<SN>SN-9</SN><ExtData>Amount=$amount,TotalAmt=$amount,AcntLast4=1111</ExtData></response></xmp>"
        }.use { host ->
            val device = DejavooCreditAuthorizationTerminalConfigurator(
                DeviceConfiguration(
                    deviceParameters = mapOf("registerId" to "7", "keyPassphrase" to "secret", "address" to host.address),
                    portParameter = DeviceConfiguration.PortParameter.Remote(host.address),
                )
            ).configure()
            val result = device.authorizeSales(BigInteger(1250), null, Currency("USD"), "4711", "1", "2", null, null)
            val authorization = result.getOrThrow { result.exceptionOrNull()!! }
            assertEquals(BigInteger(1250), authorization.settledAmountCent)
            // The invoice number 4711 is copied back in InvNum and becomes the slip number.
            assertEquals("4711", authorization.slipNumber)
            // The account number only has to end with the AcntLast4 value from ExtData.
            assertTrue(authorization.accountNumber!!.endsWith("1111"))
        }
    }

    @Test
    fun saleTimedOutOnReadIsVoidedWithTheSameAmount() = runBlocking {
        // Keyed by TransType, so a repeated type overwrites the earlier amount; in the end it
        // holds one entry for Sale and one for Void.
        val amounts = mutableMapOf<String, String>()
        StandInHost { path, _ ->
            val request = URLDecoder.decode(path.substringAfter("TerminalTransaction=", ""), Charsets.UTF_8)
            val type = Regex("<TransType>([^<]*)</TransType>").find(request)!!.groupValues[1]
            amounts[type] = Regex("<Amount>([^<]*)</Amount>").find(request)!!.groupValues[1]
            // The sale answers only after the client has given up reading; the void, queued behind
            // it, still gets its answer in time.
            if (type == "Sale") Thread.sleep(700)
            // Every request is approved, including the void.
            200 to "<xmp><response><ResultCode>0</ResultCode><Message>Approved</Message></response></xmp>"
        }.use { host ->
            val device = DejavooCreditAuthorizationTerminalConfigurator(
                DeviceConfiguration(
                    deviceParameters = mapOf("registerId" to "7", "keyPassphrase" to "secret", "address" to host.address,
                        "readTimeoutMillis" to "500"),
                    portParameter = DeviceConfiguration.PortParameter.Remote(host.address),
                )
            ).configure()
            // With a 500 ms read timeout and a 700 ms delay, the sale fails on the client even
            // though the host approves it.
            assertTrue(device.authorizeSales(BigInteger(1250), null, Currency("USD"), "4711", "1", "2", null, null).isFailure)
            // The void must carry the same amount text as the sale, so the approval the client
            // never received is reversed in full.
            assertEquals(amounts["Sale"], amounts["Void"])
        }
    }
}
