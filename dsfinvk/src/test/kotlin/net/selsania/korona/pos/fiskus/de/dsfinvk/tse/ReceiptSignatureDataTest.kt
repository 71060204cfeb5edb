/*
 * Checks the text form of the receipt process data and of the receipt QR code. The first test
 * builds receipt data from tax-rate amounts and payments given out of order, then pins the printed
 * string, its detection as a process type and its parsing back to equal data. The second test
 * joins fixed signed values into the V0 QR text.
 */
package net.selsania.korona.pos.fiskus.de.dsfinvk.tse

import java.math.BigDecimal
import java.time.Instant
import kotlin.test.Test
import kotlin.test.assertEquals
import net.selsania.korona.pos.fiskus.de.dsfinvk.BonTyp
import net.selsania.korona.pos.fiskus.de.dsfinvk.ByteData
import net.selsania.korona.pos.fiskus.de.dsfinvk.CurrencyCode
import net.selsania.korona.pos.fiskus.de.dsfinvk.DateTimeData
import net.selsania.korona.pos.fiskus.de.dsfinvk.StringClientId
import net.selsania.korona.pos.fiskus.de.dsfinvk.tse.KassenbelegV1Data.bar
import net.selsania.korona.pos.fiskus.de.dsfinvk.tse.KassenbelegV1Data.bruttoAllgemein
import net.selsania.korona.pos.fiskus.de.dsfinvk.tse.KassenbelegV1Data.bruttoErmaessigt
import net.selsania.korona.pos.fiskus.de.dsfinvk.tse.KassenbelegV1Data.unbar

class ReceiptSignatureDataTest {

    @Test
    fun `receipt process data sums rates and payments in their fixed order`() {
        val data = KassenbelegV1Data.of(
            BonTyp.BELEG,
            listOf(bruttoErmaessigt(BigDecimal("1.07")), bruttoAllgemein(BigDecimal("11.90")), bruttoAllgemein(BigDecimal("1.199"))),
            listOf(unbar(BigDecimal("5"), CurrencyCode.EUR), bar(BigDecimal("9.17"), CurrencyCode.EUR), bar(BigDecimal("1"), CurrencyCode.fromString("USD"))))

        // The general-rate amounts 11.90 and 1.199 appear together as 13.09 in the first slot, so
        // the third decimal is dropped rather than rounded up. The reduced 1.07 takes the second
        // slot and the other three slots print as 0.00. Payments come out with Bar before Unbar,
        // and the USD amount carries its currency code.
        assertEquals("Beleg^13.09_1.07_0.00_0.00_0.00^9.17:Bar_1.00:Bar:USD_5.00:Unbar", data.toString())
        assertEquals(ProcessType.KASSENBELEG_V1, ProcessType.of(data))
        // Parsing the printed text must give back equal data, so toString and fromString invert
        // each other for this input.
        assertEquals(data, ProcessType.KASSENBELEG_V1.fromString(data.toString()))
    }

    @Test
    fun `the receipt QR code joins the signed values in the V0 order`() {
        val start = DateTimeData.fromInstant(Instant.parse("2026-12-15T09:00:00Z"))
        val logTime = DateTimeData.fromInstant(Instant.parse("2026-12-15T09:01:00Z"))
        val qr = QrCodeData.ofV0(
            StringClientId.fromString("till-1"),
            KassenbelegV1Data.zeroOf(BonTyp.BELEG),
            QrCodeData.transactionNumber(17),
            QrCodeData.signatureCounter(42),
            QrCodeData.startTime(start),
            QrCodeData.logTime(logTime),
            SignatureAlgorithm.Defined.ECDSA_PLAIN_SHA256,
            LogTimeFormat.Defined.UNIX_TIME,
            TransactionSignature.of(ByteData.fromByteArray(byteArrayOf(1, 2, 3))),
            PublicKey.of(ByteData.fromByteArray(byteArrayOf(4, 5, 6))))

        // The fields are joined by semicolons in this order. The zero receipt prints every rate as
        // 0.00 and leaves the payment part empty. The signature and key bytes appear as Base64
        // text.
        assertEquals(
            "V0;till-1;Kassenbeleg-V1;Beleg^0.00_0.00_0.00_0.00_0.00^;17;42;$start;$logTime;ecdsa-plain-SHA256;unixTime;AQID;BAUG",
            qr.value())
    }
}
