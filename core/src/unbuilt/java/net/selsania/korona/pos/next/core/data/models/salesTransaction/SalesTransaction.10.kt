/*
 * Models one sales transaction at the point of sale as a single immutable, serializable value
 * holding its sales bundles, payments, voucher and account transactions, coupons, promotions,
 * discounts, fiscal start and end records, totals, timing and cashier verification state. Items
 * marked as canceled sit in their own lists next to the active ones. Its own state and type are
 * held in fields of their own, and booking and finish times stay nullable until they are set.
 * Through its interfaces the same value can be turned into an API receipt or a calculations
 * receipt, and handed to a printer.
 */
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

/**
 * Every property is a val, so a change means building a new instance, usually with the generated
 * copy, which leaves all fields not named unchanged. Equality and hashing from the data class
 * cover all 52 constructor properties, including id and number, so two instances differ if any
 * single list or flag differs. Under kotlinx.serialization, only the nullable properties that
 * default to null may be absent when decoding. Every other property, including every list, map and
 * set, has no default and must be present or decoding fails. An empty list is a valid value for
 * these.
 */
@Serializable
data class SalesTransaction(
    val accountTransactions: List<AccountTransaction>,
    val additionalInfos: List<AdditionalInfo>,
    val bookingTime: OffsetDateTime? = null,
    val canceled: Boolean,
    val canceledAccountTransactions: List<AccountTransaction>,
    val canceledSaleBundles: List<SaleBundle>,
    val canceledVoucherTransactions: List<VoucherTransaction>,
    val cashier: ModelReference? = null,
    val cashierVerifications: List<CashierVerificationResult>,
    val couponItems: List<CouponPosition>,
    val generatedCouponItems: List<CouponPosition>,
    val creationTime: OffsetDateTime,
    val currency: Currency,
    val customer: Customer? = null,
    val customerGroup: CustomerGroup,
    val depositAmount: BigDecimal? = null,
    val digitalReceiptInfo: DigitalReceiptInfo? = null,
    val economicZone: ModelReference? = null,
    val endFiscalTransaction: FiscalTransaction? = null,
    val excludedPromotions: List<ModelReference>,
    val externalReferences: Map<String, String>,
    val finalizationCalls: List<Producer.FinalizationCall>,
    val finishTime: OffsetDateTime? = null,
    val infoTexts: List<InfoText>,
    val isCopy: Boolean,
    val manualDiscounts: List<ManualDiscount>,
    val orderNumber: String? = null,
    val organizationalUnit: OrganizationalUnit,
    val payments: List<Payment>,
    val pos: Pos,
    val priceGroup: PriceGroup,
    val promotionApplications: List<PromotionApplication>,
    val revenue: ReceiptRevenue? = null,
    val reversal: Boolean,
    val reversedReceiptReference: ModelReference? = null,
    val sales: List<SaleBundle>,
    val signature: Signature? = null,
    val startFiscalTransaction: FiscalTransaction? = null,
    val state: TransactionState,
    val temporaryExternalReferences: Map<String, String>,
    val total: ReceiptTotal,
    val transactionType: SalesTransactionType,
    val openVerifications: Set<CashierVerificationRequirement>,
    val openAdditionalInfos: List<AdditionalInfo>,
    val voided: Boolean,
    val voucherTransactions: List<VoucherTransaction>,
    val voucherTransactionsOld: List<VoucherTransactionOld>,
    val warehouse: ModelReference? = null,
    val salesTransactionLock: SalesTransactionLock? = null,
    val zCounter: Long? = null,
    override val id: UUID,
    override val number: String,
) : IdNumberModel,
    ToApiv3Convertable<Receipt>,
    ToCalculationsConvertable<net.selsania.korona.pos.calculations.core.receipt.Receipt>,
    PrinterDevice.Printable
