/*
 * Checks that the device returns an approved sale as an authorization and a declined one as a
 * failure. The StandInHost reads each request body as a Java properties list and answers with
 * another one. It copies Amount into ApprovedAmount and builds RefNum from InvNum. An Amount of
 * exactly 999 selects the declined result code 100001 instead of 000000. The test therefore relies
 * on amounts being sent in cents: BigInteger(999) must arrive as 999.
 */
package net.selsania.korona.pos.payment.device

import com.ionspin.kotlin.bignum.integer.BigInteger
import java.io.StringReader
import java.io.StringWriter
import java.util.Properties
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import net.selsania.korona.pos.payment.device.configuration.PaxCreditAuthorizationTerminalConfigurator
import net.selsania.korona.pos.payment.misc.Currency
import net.selsania.korona.pos.payment.misc.DeviceConfiguration

class PaxCreditAuthorizationTerminalDeviceTest {

    @Test
    fun saleApprovedAndDeclined() = runBlocking {
        StandInHost { _, body ->
            val request = Properties().apply { load(StringReader(body)) }
            val declined = request.getProperty("Amount") == "999"
            val answer = Properties().apply {
                setProperty("ResultCode", if (declined) "100001" else "000000")
                setProperty("ResultTxt", if (declined) "DECLINED" else "OK")
                setProperty("Message", if (declined) "Declined by host" else "APPROVED")
                setProperty("ApprovedAmount", request.getProperty("Amount"))
                setProperty("AuthCode", "A7")
                setProperty("RefNum", "R-${request.getProperty("InvNum")}")
                setProperty("CardType", "VISA")
                setProperty("BogusAccountNum", "1111")
            }
            // store() writes a timestamp comment line before the properties even when the comment
            // argument is null.
            200 to StringWriter().also { answer.store(it, null) }.toString()
        }.use { host ->
            val device = PaxCreditAuthorizationTerminalConfigurator(
                DeviceConfiguration(
                    deviceParameters = mapOf("maxReceiptLength" to "10"),
                    portParameter = DeviceConfiguration.PortParameter.Remote(host.address),
                )
            ).configure()
            val authorization = device.authorizeSales(BigInteger(1250), null, Currency("USD"), "4711", "1", "2", null, null).getOrNull()!!
            assertEquals(BigInteger(1250), authorization.settledAmountCent)
            // InvNum 4711 comes back as R-4711, which becomes the transaction number.
            assertEquals("R-4711", authorization.transactionNumber)
            // 999 cents takes the declined branch, and authorizeSales must report that as a
            // failure rather than an authorization.
            assertTrue(device.authorizeSales(BigInteger(999), null, Currency("USD"), "4712", "1", "2", null, null).isFailure)
        }
    }
}
