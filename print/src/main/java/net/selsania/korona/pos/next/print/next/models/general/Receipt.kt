/*
 * Models one finished sale as a self-contained, serializable snapshot for printing: totals, line
 * items, payments, coupons, fiscal data and layout settings travel together in a single Receipt.
 * Each field carries a Description annotation from the JSON schema integration, and the BigDecimal
 * amounts go through JavaBigDecimalSerializer because kotlinx.serialization has no built-in
 * serializer for them. The class implements PrintObject. Three derived views at the end are
 * computed from the stored lists on every access rather than stored.
 */
package net.selsania.korona.pos.next.print.next.models.general

import java.math.BigDecimal
import java.math.BigDecimal.ZERO
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.cloud.integration.jss.JsonSchema.Description
import net.selsania.korona.pos.next.print.next.models.receipt.AccountTransaction
import net.selsania.korona.pos.next.print.next.models.receipt.Coupon
import net.selsania.korona.pos.next.print.next.models.receipt.Currency
import net.selsania.korona.pos.next.print.next.models.receipt.CustomerSignature
import net.selsania.korona.pos.next.print.next.models.receipt.FiscalData
import net.selsania.korona.pos.next.print.next.models.receipt.GeneratedCoupon
import net.selsania.korona.pos.next.print.next.models.receipt.Image
import net.selsania.korona.pos.next.print.next.models.receipt.InfoText
import net.selsania.korona.pos.next.print.next.models.receipt.Payment
import net.selsania.korona.pos.next.print.next.models.receipt.Position
import net.selsania.korona.pos.next.print.next.models.receipt.ReceiptConfig
import net.selsania.korona.pos.next.print.next.models.receipt.ReceiptType
import net.selsania.korona.pos.next.print.next.models.receipt.Seller
import net.selsania.korona.pos.next.print.next.models.receipt.TaxData
import net.selsania.korona.pos.next.print.next.models.receipt.VoucherTransaction
import net.selsania.korona.pos.next.print.next.serializer.JavaBigDecimalSerializer

/**
 * Only currency, number, pos and organisationalUnit lack defaults, so those four must be supplied
 * on construction and must be present when decoding; every other field falls back to an empty
 * string, empty list, false, null, ZERO or a default-constructed config object. Times are kept as
 * plain strings and are not parsed here. Because this is a data class, equality and copy cover all
 * constructor fields, and BigDecimal equality is scale-sensitive, so a netSum of ZERO does not
 * equal one of 0.00.
 */
@Serializable
@SerialName("Receipt")
data class Receipt(
    @Description("The header lines of the receipt. Can be defined in the pos in KORONA.studio.")
    val headerLines: List<String> = listOf(),
    @Description("The footer lines of the receipt. Can be defined in the pos in KORONA.studio.")
    val footerLines: List<String> = listOf(),
    @Description("Indicates, whether the printed receipt is a copy or not.")
    val printCopy: Boolean = false,
    @Description("The type of the Receipt.")
    val type: ReceiptType = ReceiptType.RECEIPT,
    @Description("The time when the receipt was finished.")
    val finishTime: String = "",
    @Description("The time when the receipt was created.")
    val creationTime: String = "",
    @Description("The header image of the receipt. Can be defined in the Receipt Layout Configuration in KORONA.studio.")
    val headerImage: Image? = null,
    @Description("The header image of the receipt. Can be defined in the Receipt Layout Configuration in KORONA.studio.")
    val footerImage: Image? = null,
    @Description("A possible customer signature, that was set on the receipt.")
    val customerSignature: CustomerSignature? = null,
    @Description("The total net sum of the receipt.")
    @Serializable(with = JavaBigDecimalSerializer::class)
    val netSum: BigDecimal = ZERO,
    @Description("The total gross sum of the receipt.")
    @Serializable(with = JavaBigDecimalSerializer::class)
    val grossSum: BigDecimal = ZERO,
    @Description("The total discount of the receipt, including receipt and sale discounts.")
    @Serializable(with = JavaBigDecimalSerializer::class)
    val cumulativeDiscount: BigDecimal = ZERO,
    @Description("The total tax amount of the receipt.")
    val cumulativeTaxData: List<TaxData> = listOf(),
    @Description("A sum sub total sum of the sales, account transactions and voucher transactions are excluded.")
    @Serializable(with = JavaBigDecimalSerializer::class)
    val subTotal: BigDecimal = ZERO,
    @Description("The amount of the receipt discount. Individual Sale discounts are excluded.")
    @Serializable(with = JavaBigDecimalSerializer::class)
    val discount: BigDecimal = ZERO,
    @Description("The list of account transactions.")
    val accountTransactions: List<AccountTransaction> = listOf(),
    @Description("The list of voucher transactions.")
    val voucherTransactions: List<VoucherTransaction> = listOf(),
    @Description("The list of canceled sales.")
    val canceledSales: List<Position> = listOf(),
    @Description("The optional order number of the receipt.")
    val orderNumber: String = "",
    @Description("The currency of the receipt.")
    val currency: Currency,
    @Description("The number of the receipt.")
    val number: String,
    @Description("The list of info texts on receipt layer. Sale info texts are excluded.")
    val infoTexts: List<InfoText> = listOf(),
    @Description("Information about the pos, that is linked to the receipt.")
    val pos: Pos,
    @Description("Information about the organizational unit, that is linked to the receipt and the pos.")
    val organisationalUnit: OrganizationalUnit,
    @Description("Information about the cashier, that is linked to the receipt.")
    val cashier: Cashier? = null,
    @Description("Information about the customer, that is linked to the receipt.")
    val customer: Customer? = null,
    @Description("The list of sales of the receipt.")
    val positions: List<Position> = listOf(),
    @Description("If the receipt is a reversal of another receipt, this will be the reference to the original receipt.")
    val reversalOriginalReceiptNumber: String = "",
    @Description("The list of possible return reasons, if there has been a return.")
    val returnReasonTexts: List<String> = listOf(),
    @Description("The list of payments of the receipt.")
    val payments: List<Payment> = listOf(),
    @Description("The list of additional payment receipts. Usually added by credit authorization terminals and printed after the actual receipt.")
    val additionalPaymentReceipts: List<String> = listOf(),
    @Description("The configuration of the receipt display. Similar to the options in the Receipt Layout Configuration Editor in KORONA.studio.")
    val receiptConfig: ReceiptConfig = ReceiptConfig(),
    @Description("Indicates whether the receipt is a reversal or not.")
    val reversal: Boolean = false,
    @Description("Indicates whether there is a return on the receipt.")
    val returnPresent: Boolean = false,
    @Description("The fiscal data of the receipt.")
    val fiscalData: FiscalData = FiscalData(),
    @Description("The list of redeemed and not redeemed coupons.")
    val coupons: List<Coupon> = listOf(),
    @Description("The list of generated coupons. They can be redeemed by the customer on the next transaction. Therefore need to be printed.")
    val generatedCoupons: List<GeneratedCoupon> = listOf(),
) : PrintObject {
    // Collects the non-null sellers of both active positions and canceled sales, so a seller who
    // only appears on a canceled line is still listed. Duplicates are removed through Seller's own
    // equality, and the first occurrence keeps its place in the order. For example, positions with
    // sellers A, none and B, plus a canceled sale by A, yield {A, B}. Like the two coupon views
    // below, this getter has no backing field, so kotlinx.serialization does not write it.
    @Description("The list of all sellers, that have sold a sale on the receipt.")
    val sellers: Set<Seller>
        get() = positions.mapNotNull { it.seller }.plus(canceledSales.mapNotNull { it.seller }).toSet()

    // Each read builds a new filtered list, so the result always reflects the coupons list but
    // costs a full pass every time.
    @Description("A filtered list of all not redeemed coupons from the coupons list.")
    val notRedeemedCoupons: List<Coupon>
        get() = coupons.filter { !it.redeemed }

    // This is the complement of notRedeemedCoupons: every coupon falls into exactly one of the two
    // lists, and each list keeps the original order. With coupons [c1 redeemed, c2 not, c3
    // redeemed], this returns [c1, c3] and the other returns [c2]; an empty coupons list gives two
    // empty results.
    @Description("A filtered list of all redeemed coupons from the coupons list.")
    val redeemedCoupons: List<Coupon>
        get() = coupons.filter { it.redeemed }
}
