/*
 * Holds the whole state of one sales transaction as a single serializable value: its line items,
 * payments, discounts, promotions, coupons, voucher and account postings, fiscal records, cashier
 * checks, totals and timestamps. Every property is a read-only val, so changing a transaction
 * means building a new instance, for example with the generated copy. The same value is declared
 * convertible to the API v3 Receipt and to the calculations module's Receipt, and printable
 * through PrinterDevice.Printable. One object can therefore be handed to the API model, to price
 * calculation and to printing.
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
 * As a data class, its equals, hashCode and copy cover all 52 constructor properties, so two
 * transactions are equal only when every list, map and nested model is equal too. Active and
 * canceled entries sit in separate pairs of lists: sales and canceledSaleBundles,
 * accountTransactions and canceledAccountTransactions, voucherTransactions and
 * canceledVoucherTransactions. openVerifications is a Set, so adding the same requirement twice
 * keeps one entry, while openAdditionalInfos is a List and keeps duplicates. creationTime is
 * required, but bookingTime and finishTime may be null.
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
  override val number: String
) : IdNumberModel,
  ToApiv3Convertable<Receipt>,
  ToCalculationsConvertable<net.selsania.korona.pos.calculations.core.receipt.Receipt>,
  PrinterDevice.Printable {

}
