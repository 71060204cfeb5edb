/*
 * Models one sales transaction as an immutable, serializable record of everything attached to a
 * sale: sold bundles, payments, coupons, voucher and account transactions with their canceled
 * counterparts, fiscal start and end records, cashier verifications, promotions, revenue and
 * totals. Every property is a private val, so a changed transaction has to be built as a new
 * instance, for example through the data class copy, rather than by changing this one. The
 * implemented interfaces tie the record to conversion into an API receipt and a calculations
 * receipt, and to printing.
 */
package net.selsania.korona.pos.next.core.data.models.salesTransaction

import cloud.apiv3.model.Receipt
import cloud.apiv3.model.serializer.BigDecimalSerializer
import cloud.apiv3.model.serializer.OffsetDateTimeSerializer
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
import net.selsania.korona.pos.calculations.core.receipt.Receipt as CalculationsReceipt
import kotlinx.serialization.Serializable
import java.math.BigDecimal
import java.time.OffsetDateTime
import java.util.Comparator
import java.util.TreeSet

/**
 * Only creationTime, currency, customerGroup, organizationalUnit, pos and priceGroup lack
 * defaults, so they must be given on construction and present when deserializing. Everything else
 * falls back to empty collections, null, false, a new ReceiptTotal, state BOOKING and type
 * Receipt. The default openVerifications TreeSet compares by id alone, so a second requirement
 * with an equal id counts as a duplicate and is not added. That ordering holds only for the
 * default; a set passed to the constructor or copy keeps its own type and order. The generated
 * equals, hashCode and copy cover every property listed here.
 */
@Serializable
data class SalesTransaction(
    private val accountTransactions: List<AccountTransaction> = emptyList(),
    private val additionalInfos: List<AdditionalInfo> = emptyList(),
    @Serializable(with = OffsetDateTimeSerializer::class)
    private val bookingTime: OffsetDateTime? = null,
    private val canceled: Boolean = false,
    private val canceledAccountTransactions: List<AccountTransaction> = emptyList(),
    private val canceledSaleBundles: List<SaleBundle> = emptyList(),
    private val canceledVoucherTransactions: List<VoucherTransaction> = emptyList(),
    private val cashier: ModelReference? = null,
    private val cashierVerifications: List<CashierVerificationResult> = emptyList(),
    private val couponItems: List<CouponPosition> = emptyList(),
    private val generatedCouponItems: List<CouponPosition> = emptyList(),
    @Serializable(with = OffsetDateTimeSerializer::class)
    private val creationTime: OffsetDateTime,
    private val currency: Currency,
    private val customer: Customer? = null,
    private val customerGroup: CustomerGroup,
    @Serializable(with = BigDecimalSerializer::class)
    private val depositAmount: BigDecimal? = null,
    private val digitalReceiptInfo: DigitalReceiptInfo? = null,
    private val economicZone: ModelReference? = null,
    private val endFiscalTransaction: FiscalTransaction? = null,
    private val excludedPromotions: List<ModelReference> = emptyList(),
    private val externalReferences: Map<String, String> = emptyMap(),
    private val finalizationCalls: List<Producer.FinalizationCall> = emptyList(),
    @Serializable(with = OffsetDateTimeSerializer::class)
    private val finishTime: OffsetDateTime? = null,
    private val infoTexts: List<InfoText> = emptyList(),
    private val isCopy: Boolean = false,
    private val manualDiscounts: List<ManualDiscount> = emptyList(),
    private val orderNumber: String? = null,
    private val organizationalUnit: OrganizationalUnit,
    private val payments: List<Payment> = emptyList(),
    private val pos: Pos,
    private val priceGroup: PriceGroup,
    private val promotionApplications: List<PromotionApplication> = emptyList(),
    private val revenue: ReceiptRevenue? = null,
    private val reversal: Boolean = false,
    private val reversedReceiptReference: ModelReference? = null,
    private val sales: List<SaleBundle> = emptyList(),
    private val signature: Signature? = null,
    private val startFiscalTransaction: FiscalTransaction? = null,
    private val state: TransactionState = TransactionState.BOOKING,
    private val temporaryExternalReferences: Map<String, String> = emptyMap(),
    private val total: ReceiptTotal = ReceiptTotal(),
    private val transactionType: SalesTransactionType = SalesTransactionType.Receipt,
    // Open requirements are kept sorted by their id
    private val openVerifications: Set<CashierVerificationRequirement> =
        TreeSet(Comparator.comparing(CashierVerificationRequirement::id)),
    private val openAdditionalInfos: List<AdditionalInfo> = emptyList(),
    private val voided: Boolean = false,
    private val voucherTransactions: List<VoucherTransaction> = emptyList(),
    private val voucherTransactionsOld: List<VoucherTransactionOld> = emptyList(),
    private val warehouse: ModelReference? = null,
    private val salesTransactionLock: SalesTransactionLock? = null,
    private val zCounter: Long? = null,
) : IdNumberModel, ToApiv3Convertable<Receipt>, ToCalculationsConvertable<CalculationsReceipt>, PrinterDevice.Printable {


}
