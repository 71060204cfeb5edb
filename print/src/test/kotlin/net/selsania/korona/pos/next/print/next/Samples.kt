/*
 * Builds one sample of each print object type, plus a PNG encoder for test images. The receipt
 * fills the fields the renderer test looks for, including a header image, a receipt number
 * barcode, a fiscal QR source and a generated coupon. The ticket and the receipt share one
 * position. The end-of-day, voucher, terminal receipt and custom print samples carry the values
 * that the renderer test's expected strings name.
 */
package net.selsania.korona.pos.next.print.next

import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.math.BigDecimal
import java.util.Base64
import javax.imageio.ImageIO
import net.selsania.korona.pos.next.print.next.models.endofday.EndOfDaySummary
import net.selsania.korona.pos.next.print.next.models.endofday.PaymentMethodSummary
import net.selsania.korona.pos.next.print.next.models.endofday.PaymentMethodTotal
import net.selsania.korona.pos.next.print.next.models.general.Cashier
import net.selsania.korona.pos.next.print.next.models.general.CustomPrint
import net.selsania.korona.pos.next.print.next.models.general.Customer
import net.selsania.korona.pos.next.print.next.models.general.EndOfDayStatement
import net.selsania.korona.pos.next.print.next.models.general.OrganizationalUnit
import net.selsania.korona.pos.next.print.next.models.general.PaymentTerminalReceipt
import net.selsania.korona.pos.next.print.next.models.general.Pos
import net.selsania.korona.pos.next.print.next.models.general.Receipt
import net.selsania.korona.pos.next.print.next.models.general.Ticket
import net.selsania.korona.pos.next.print.next.models.general.VoucherTransaction
import net.selsania.korona.pos.next.print.next.models.receipt.Currency
import net.selsania.korona.pos.next.print.next.models.receipt.FiscalData
import net.selsania.korona.pos.next.print.next.models.receipt.GeneratedCoupon
import net.selsania.korona.pos.next.print.next.models.receipt.Image
import net.selsania.korona.pos.next.print.next.models.receipt.Payment
import net.selsania.korona.pos.next.print.next.models.receipt.Position
import net.selsania.korona.pos.next.print.next.models.receipt.ReceiptConfig
import net.selsania.korona.pos.next.print.next.models.receipt.SaleDiscount
import net.selsania.korona.pos.next.print.next.models.receipt.TaxData

/** Print objects of each type as the core hands them to the renderer. */
object Samples {
    /**
     * Encodes the image with the ImageIO PNG writer and returns the bytes. The printer tests feed
     * these to the printers, and the receipt uses them for its header image.
     */
    fun png(image: BufferedImage): ByteArray =
        ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()

    /**
     * A 40 x 20 image filled black, used only as the receipt's header image.
     */
    private val logo = BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB).apply {
        createGraphics().apply { color = Color.BLACK; fillRect(0, 0, 40, 20); dispose() }
    }

    /**
     * Three at 2.50 give the 7.50 total. The renderer test expects this shown as 3 x 2.50, along
     * with the discount name and the sub-position text.
     */
    val position = Position(
        basePrice = BigDecimal("2.50"),
        totalPrice = BigDecimal("7.50"),
        quantity = BigDecimal("3"),
        description = "Coffee",
        recognitionCode = "4001",
        discounts = listOf(SaleDiscount(BigDecimal("-0.50"), "Happy hour")),
        subPositions = listOf(Position(description = "Extra milk", totalPrice = BigDecimal("0.50"), quantity = BigDecimal.ONE)),
    )

    /**
     * Gross 12.50 equals net 10.50 plus tax 2.00, and the single cash payment covers it. The
     * header image is the logo PNG in Base64. The receipt number barcode, the fiscal QR text and
     * the Code 128 coupon are the three codes the barcode test names. finishTime uses the
     * year-month-day hour:minute form.
     */
    val receipt = Receipt(
        headerLines = listOf("Corner Cafe"),
        headerImage = Image(Base64.getEncoder().encodeToString(png(logo))),
        grossSum = BigDecimal("12.50"),
        netSum = BigDecimal("10.50"),
        cumulativeTaxData = listOf(TaxData("VAT 19 %", BigDecimal("2.00"), BigDecimal("10.50"))),
        currency = Currency("EUR"),
        number = "R-1001",
        pos = Pos("Till 1", "1"),
        organisationalUnit = OrganizationalUnit("Main street", "10"),
        cashier = Cashier("Anna", "7"),
        customer = Customer("Bob", "C-5"),
        positions = listOf(position),
        payments = listOf(Payment(BigDecimal("12.50"), "Cash")),
        receiptConfig = ReceiptConfig(showProductNumbers = true, showReceiptNumberBarcode = true),
        fiscalData = FiscalData(fiscalQR = "V0;till;Kassenbeleg", fiscalSignature = "SIG", fiscalTransactionNumber = 42),
        generatedCoupons = listOf(GeneratedCoupon("CP-77", GeneratedCoupon.CodeDisplay.BARCODE_128, "Next visit")),
        finishTime = "2026-12-16 10:00",
    )

    /**
     * The cash line holds 100.00 and 99.50, with their difference of 0.50 as the third value, and
     * the total repeats the same three numbers.
     */
    val endOfDay = EndOfDayStatement(
        posName = "Till 1",
        number = "Z-12",
        receiptCount = 3,
        summary = EndOfDaySummary(
            paymentMethodSummaries = listOf(PaymentMethodSummary("Cash", "1", BigDecimal("100.00"), BigDecimal("99.50"), BigDecimal("0.50"))),
            paymentMethodTotal = PaymentMethodTotal(BigDecimal("100.00"), BigDecimal("99.50"), BigDecimal("0.50")),
        ),
    )

    /**
     * Amount and balance are both 25.00. The locale test looks for it as 25,00 in German and 25.00
     * in English.
     */
    val voucher = VoucherTransaction(
        serialNumber = "V-555",
        voucherDefinitionName = "Gift card",
        amount = BigDecimal("25.00"),
        balanceKnown = true,
        balance = BigDecimal("25.00"),
    )

    /**
     * The renderer test checks only the first and last of these lines.
     */
    val terminalReceipt = PaymentTerminalReceipt(listOf("CARD PAYMENT", "AMOUNT EUR 12.50", "APPROVED"))

    /**
     * Raw HTML, which the renderer test expects to find in the output with its markup unchanged.
     */
    val customPrint = CustomPrint("<h1>Hello</h1><p>Custom line</p>")

    /**
     * creationTime uses the yyyy-MM-dd HH:mm form that the dates test parses. validFrom is left
     * null, and the position is the same object the receipt uses.
     */
    val ticket = Ticket(
        customer = Customer("Bob", "C-5"),
        creationTime = "2026-12-16 10:00",
        validTo = "2026-12-31",
        validFrom = null,
        ticketNumber = "T-9",
        position = position,
    )
}
