/*
 * Checks that a sale goes out as one XML request and that the approval is read back from the XML
 * reply. The StandInHost records every request body and answers only the /ProcessEMWTransaction/
 * path. Its reply copies the request's purchase amount and invoice number back. The assertions tie
 * the settled amount and transaction number to those copied values, then inspect the single
 * recorded request.
 */
package net.selsania.korona.pos.payment.device

import com.ionspin.kotlin.bignum.integer.BigInteger
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import net.selsania.korona.pos.payment.device.configuration.DatacapCreditAuthorizationTerminalConfigurator
import net.selsania.korona.pos.payment.misc.Currency
import net.selsania.korona.pos.payment.misc.DeviceConfiguration

class DatacapCreditAuthorizationTerminalDeviceTest {

    @Test
    fun saleIsSentAsTStreamAndReadFromRStream() = runBlocking {
        val requests = mutableListOf<String>()
        StandInHost { path, body ->
            requests += body
            // When a tag is missing, the value is null and appears in the reply as the text null.
            val purchase = Regex("<Purchase>([^<]*)</Purchase>").find(body)?.groupValues?.get(1)
            val invoice = Regex("<InvoiceNo>([^<]*)</InvoiceNo>").find(body)?.groupValues?.get(1)
            if (path != "/ProcessEMWTransaction/") 404 to "" else 200 to
                "<RStream><CmdStatus>Approved</CmdStatus><TextResponse>APPROVED</TextResponse>" +
                "<SequenceNo>0010010020</SequenceNo><AcctNo>***1111</AcctNo><AuthCode>A9</AuthCode>" +
                "<Authorize>$purchase</Authorize><InvoiceNo>$invoice</InvoiceNo><RecordNo>RN-1</RecordNo>" +
                "<RefNo>$invoice</RefNo><Line1>SALE</Line1></RStream>"
        }.use { host ->
            val device = DatacapCreditAuthorizationTerminalConfigurator(
                DeviceConfiguration(
                    deviceParameters = mapOf("merchantId" to "M1"),
                    portParameter = DeviceConfiguration.PortParameter.Remote(host.address),
                ),
                "1.0",
            ).configure()
            // 4711 is the invoice number; it returns in InvoiceNo and RefNo, and the
            // authorization's transaction number must equal it.
            val authorization = device.authorizeSales(BigInteger(1250), null, Currency("USD"), "4711", "1", "2", null, null).getOrNull()!!
            assertEquals(BigInteger(1250), authorization.settledAmountCent)
            assertEquals("4711", authorization.transactionNumber)
            // single() also fails if the device sent more or fewer than one request.
            assertTrue(requests.single().contains("<MerchantID>M1</MerchantID>"))
            assertTrue(requests.single().contains("<TranCode>EMVSale</TranCode>"))
        }
    }
}
