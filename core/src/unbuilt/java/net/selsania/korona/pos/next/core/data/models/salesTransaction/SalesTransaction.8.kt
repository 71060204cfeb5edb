/*
 * Models a sales transaction as an immutable, serializable value; every change returns a modified
 * copy made with the data class copy function. The file-level serializers let
 * kotlinx.serialization encode the OffsetDateTime, BigDecimal and UUID fields. Adding sales,
 * payments or coupon positions, removing payments and updateBookingTime each stamp bookingTime
 * with the current time. setCustomer and setTransactionState leave bookingTime unchanged. Callers
 * must keep the returned instance, because the receiver itself is never altered.
 */
@file:kotlinx.serialization.UseSerializers(
    cloud.apiv3.model.serializer.OffsetDateTimeSerializer::class,
    cloud.apiv3.model.serializer.BigDecimalSerializer::class,
    cloud.apiv3.model.serializer.UUIDSerializer::class
)

package net.selsania.korona.pos.next.core.data.models.salesTransaction

import cloud.apiv3.model.Receipt
import java.math.BigDecimal
import java.time.OffsetDateTime
import java.util.UUID
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.core.data.models.Currency
import net.selsania.korona.pos.next.core.data.models.DigitalReceiptInfo
import net.selsania.korona.pos.next.core.data.models.InfoText
import net.selsania.korona.pos.next.core.data.models.ModelReference
import net.selsania.korona.pos.next.core.data.models.OrganizationalUnit
import net.selsania.korona.pos.next.core.data.models.Producer
import net.selsania.korona.pos.next.core.data.models.Signature
import net.selsania.korona.pos.next.core.data.models.account.AccountTransaction
import net.selsania.korona.pos.next.core.data.models.additionalInfo.AdditionalInfo
import net.selsania.korona.pos.next.core.data.models.base.IdNumberModel
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable
import net.selsania.korona.pos.next.core.data.models.base.ToCalculationsConvertable
import net.selsania.korona.pos.next.core.data.models.cashier.CashierVerificationRequirement
import net.selsania.korona.pos.next.core.data.models.cashier.CashierVerificationResult
import net.selsania.korona.pos.next.core.data.models.customer.Customer
import net.selsania.korona.pos.next.core.data.models.customer.CustomerGroup
import net.selsania.korona.pos.next.core.data.models.discount.ManualDiscount
import net.selsania.korona.pos.next.core.data.models.fiscal.FiscalTransaction
import net.selsania.korona.pos.next.core.data.models.payment.Payment
import net.selsania.korona.pos.next.core.data.models.pos.Pos
import net.selsania.korona.pos.next.core.data.models.price.PriceGroup
import net.selsania.korona.pos.next.core.data.models.promotion.CouponPosition
import net.selsania.korona.pos.next.core.data.models.promotion.PromotionApplication
import net.selsania.korona.pos.next.core.data.models.receipt.ReceiptRevenue
import net.selsania.korona.pos.next.core.data.models.receipt.ReceiptTotal
import net.selsania.korona.pos.next.core.data.models.sale.SaleBundle
import net.selsania.korona.pos.next.core.data.models.voucher.VoucherTransaction
import net.selsania.korona.pos.next.core.data.models.voucher.VoucherTransactionOld
import net.selsania.korona.pos.next.core.devices.print.PrinterDevice
import net.selsania.korona.pos.next.core.utils.encodeUUIDForDigitalReceipt

/**
 * Holds the receipt's lines, payments, canceled items, fiscal data, signature and totals as plain
 * fields. total and revenue are stored values, so none of the mutators below recompute them when
 * sales, payments or the customer change. id and number fulfil IdNumberModel.
 */
@Serializable
data class SalesTransaction(
    val accountTransactions: List<AccountTransaction>,
    val additionalInfos: List<AdditionalInfo>,
    val bookingTime: OffsetDateTime?,
    val canceled: Boolean,
    val canceledAccountTransactions: List<AccountTransaction>,
    val canceledSaleBundles: List<SaleBundle>,
    val canceledVoucherTransactions: List<VoucherTransaction>,
    val cashier: ModelReference?,
    val cashierVerifications: List<CashierVerificationResult>,
    val couponItems: List<CouponPosition>,
    val generatedCouponItems: List<CouponPosition>,
    val creationTime: OffsetDateTime,
    val currency: Currency,
    val customer: Customer?,
    val customerGroup: CustomerGroup,
    val depositAmount: BigDecimal?,
    val digitalReceiptInfo: DigitalReceiptInfo?,
    val economicZone: ModelReference?,
    val endFiscalTransaction: FiscalTransaction?,
    val excludedPromotions: List<ModelReference>,
    val externalReferences: Map<String, String>,
    val finalizationCalls: List<Producer.FinalizationCall>,
    val finishTime: OffsetDateTime?,
    val infoTexts: List<InfoText>,
    val isCopy: Boolean,
    val manualDiscounts: List<ManualDiscount>,
    val orderNumber: String?,
    val organizationalUnit: OrganizationalUnit,
    val payments: List<Payment>,
    val pos: Pos,
    val priceGroup: PriceGroup,
    val promotionApplications: List<PromotionApplication>,
    val revenue: ReceiptRevenue?,
    val reversal: Boolean,
    val reversedReceiptReference: ModelReference?,
    val sales: List<SaleBundle>,
    val signature: Signature?,
    val startFiscalTransaction: FiscalTransaction?,
    val state: TransactionState,
    val temporaryExternalReferences: Map<String, String>,
    val total: ReceiptTotal,
    val transactionType: SalesTransactionType,
    val openVerifications: Set<CashierVerificationRequirement>,
    val openAdditionalInfos: List<AdditionalInfo>,
    val voided: Boolean,
    val voucherTransactions: List<VoucherTransaction>,
    val voucherTransactionsOld: List<VoucherTransactionOld>,
    val warehouse: ModelReference?,
    val salesTransactionLock: SalesTransactionLock?,
    val zCounter: Long?,
    override val id: UUID,
    override val number: String,
) : IdNumberModel, ToApiv3Convertable<Receipt>,
    ToCalculationsConvertable<net.selsania.korona.pos.calculations.core.receipt.Receipt>, PrinterDevice.Printable {

    // Sum of the discounts of all sale bundles
    private val totalDiscount: BigDecimal
        get() = sales.fold(BigDecimal.valueOf(0L)) { acc, it -> acc + (it.total.discount) }

    // Appends the given bundles after the existing ones and keeps their order. Duplicates are
    // kept. An empty list still yields a copy with a fresh booking time.
    fun addSales(sales: List<SaleBundle>

    ): SalesTransaction = copy(
        bookingTime = OffsetDateTime.now(),
        sales = this.sales + sales
    )

    // Works like addSales but for payments: new payments go to the end and nothing is
    // deduplicated.
    fun addPayments(payments: List<Payment>): SalesTransaction =
        copy(
            bookingTime = OffsetDateTime.now(),
            payments = this.payments + payments
        )

    // Subtracting a set drops every occurrence of each payment equal to one passed in, so [a, b,
    // a] minus [a] leaves [b]. Payments that are not present are ignored. Matching relies on
    // whatever equality Payment defines.
    fun removePayments(payments: List<Payment>): SalesTransaction =
        copy(
            bookingTime = OffsetDateTime.now(),
            payments = this.payments - payments.toSet()
        )

    // Appends only to couponItems; generatedCouponItems stays as it was.
    fun addCouponPositions(couponItems: List<CouponPosition>): SalesTransaction =
        copy(
            bookingTime = OffsetDateTime.now(),
            couponItems = this.couponItems + couponItems
        )

    // OffsetDateTime.now() reads the system clock with the default time zone's offset, the same
    // way the other mutators do.
    fun updateBookingTime(): SalesTransaction = copy(
        bookingTime = OffsetDateTime.now()
    )

    // Takes over the customer's group, keeping the current one if the customer has none
    fun setCustomer(customer: Customer): SalesTransaction {
        // Only customer and customerGroup change; priceGroup and the stored total keep their
        // previous values.
        return copy(
            customer = customer,
            customerGroup = customer.customerGroup ?: customerGroup,
        )
    }

    // Any TransactionState is taken as given, whatever the current state is. bookingTime is kept.
    fun setTransactionState(state: TransactionState): SalesTransaction {
        return copy(
            state = state
        )
    }

    // Returns null when no digitalReceiptInfo is set. Otherwise baseUrl is used exactly as passed
    // and followed by /posplugins/digital-receipts/, the encoded client id, a slash and the
    // encoded id of the digital receipt info. For example, a base B gives
    // B/posplugins/digital-receipts/C/R, where C and R are the two encoded ids.
    fun getDigitalReceiptUrl(baseUrl: String, clientId: UUID): String? {
        return digitalReceiptInfo?.let { digitalReceiptInfo ->
            "$baseUrl/posplugins/digital-receipts/${clientId.encodeUUIDForDigitalReceipt()}/${
                digitalReceiptInfo.id.encodeUUIDForDigitalReceipt()
            }"
        }
    }
}
