/*
 * Holds the full state of one sales transaction as a serializable, immutable value: sold bundles,
 * payments, voucher and account transactions with their canceled counterparts, coupons, discounts,
 * fiscal start and end records, totals and a lifecycle state that starts as BOOKING. Changes are
 * made by producing new instances, typically through update with copy, while conversion to the API
 * Receipt is handed to the companion's toApiv3. The object can also be passed to a printer device
 * as a Printable. The one mutable piece is openVerifications, a set that every copy shares by
 * reference, because data class copy is shallow.
 */
package net.selsania.korona.pos.next.core.data.models.salesTransaction

import cloud.apiv3.model.Receipt
import cloud.apiv3.model.serializer.BigDecimalSerializer
import cloud.apiv3.model.serializer.OffsetDateTimeSerializer
import cloud.apiv3.model.serializer.UUIDSerializer
import java.math.BigDecimal
import java.time.OffsetDateTime
import java.util.TreeSet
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

/**
 * Only creationTime, currency, customerGroup, organizationalUnit, pos, priceGroup, id and number
 * lack defaults, so any serialized form must contain them; every other field falls back to its
 * default when absent. Timestamps, the deposit amount and the id go through the dedicated
 * OffsetDateTime, BigDecimal and UUID serializers. The default openVerifications TreeSet orders
 * entries by id and treats two requirements with the same id as one: adding a second requirement
 * with an existing id leaves the set unchanged.
 */
@Serializable
data class SalesTransaction(
    val accountTransactions: List<AccountTransaction> = emptyList(),
    val additionalInfos: List<AdditionalInfo> = emptyList(),
    @Serializable(with = OffsetDateTimeSerializer::class)
    val bookingTime: OffsetDateTime? = null,
    val canceled: Boolean = false,
    val canceledAccountTransactions: List<AccountTransaction> = emptyList(),

    val canceledSaleBundles: List<SaleBundle> = emptyList(),
    val canceledVoucherTransactions: List<VoucherTransaction> = emptyList(),
    val cashier: ModelReference? = null,
    val cashierVerifications: List<CashierVerificationResult> = emptyList(),
    val couponItems: List<CouponPosition> = emptyList(),
    val generatedCouponItems: List<CouponPosition> = emptyList(),
    @Serializable(with = OffsetDateTimeSerializer::class)
    val creationTime: OffsetDateTime,
    val currency: Currency,
    val customer: Customer? = null,
    val customerGroup: CustomerGroup,
    @Serializable(with = BigDecimalSerializer::class)
    val depositAmount: BigDecimal? = null,
    val digitalReceiptInfo: DigitalReceiptInfo? = null,
    val economicZone: ModelReference? = null,
    val endFiscalTransaction: FiscalTransaction? = null,
    val excludedPromotions: List<ModelReference> = emptyList(),
    val externalReferences: Map<String, String> = emptyMap(),
    val finalizationCalls: List<Producer.FinalizationCall> = emptyList(),
    @Serializable(with = OffsetDateTimeSerializer::class)
    val finishTime: OffsetDateTime? = null,
    val infoTexts: List<InfoText> = emptyList(),
    val isCopy: Boolean = false,
    val manualDiscounts: List<ManualDiscount> = emptyList(),
    val orderNumber: String? = null,
    val organizationalUnit: OrganizationalUnit,
    val payments: List<Payment> = emptyList(),
    val pos: Pos,
    val priceGroup: PriceGroup,
    val promotionApplications: List<PromotionApplication> = emptyList(),
    val revenue: ReceiptRevenue? = null,
    val reversal: Boolean = false,
    val reversedReceiptReference: ModelReference? = null,
    val sales: List<SaleBundle> = emptyList(),
    val signature: Signature? = null,
    val startFiscalTransaction: FiscalTransaction? = null,
    val state: TransactionState = TransactionState.BOOKING,
    val temporaryExternalReferences: Map<String, String> = emptyMap(),
    val total: ReceiptTotal = ReceiptTotal(),
    val transactionType: SalesTransactionType = SalesTransactionType.Receipt,
    // Sorted by the UUID key of each requirement
    val openVerifications: MutableSet<CashierVerificationRequirement> =
        TreeSet(compareBy { it.id }),
    val openAdditionalInfos: List<AdditionalInfo> = emptyList(),
    val voided: Boolean = false,
    val voucherTransactions: List<VoucherTransaction> = emptyList(),
    val voucherTransactionsOld: List<VoucherTransactionOld> = emptyList(),
    val warehouse: ModelReference? = null,
    val salesTransactionLock: SalesTransactionLock? = null,
    val zCounter: Long? = null,
    @Serializable(with = UUIDSerializer::class)
    override val id: UUID,
    override val number: String
) : IdNumberModel, ToApiv3Convertable<Receipt>,
    ToCalculationsConvertable<net.selsania.korona.pos.calculations.core.receipt.Receipt>,
    PrinterDevice.Printable {
    // Passes this instance to the companion object's toApiv3, so the mapping to the API Receipt
    // lives in a single function that takes the transaction as an argument rather than in the
    // instance.
    override fun toApiv3(): Receipt = Companion.toApiv3(this)

    // Runs block with this transaction as its receiver and returns whatever block returns, adding
    // no step of its own. Because every field except openVerifications is a val, a change is
    // expressed by returning a new instance. For example, txn.update { copy(canceled = true) }
    // gives a transaction whose canceled is true while txn still reads false. Since the function
    // is inline and block is suspend, block may call other suspend functions, and the caller must
    // itself be in a coroutine.
    suspend inline fun update(block: suspend SalesTransaction.() -> SalesTransaction): SalesTransaction =
        block(this)

}
