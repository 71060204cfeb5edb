// Stand-in for Receipt of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.BigDecimalSerializer
import cloud.apiv3.model.serializer.OffsetDateTimeSerializer
import cloud.apiv3.model.serializer.UUIDSerializer
import java.math.BigDecimal
import java.time.OffsetDateTime
import java.util.UUID
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class Receipt(
    @property:Deprecated("USED Receipt.roundingScale", level = DeprecationLevel.ERROR) val roundingScale: Int? = null,
    @property:Deprecated("USED Receipt.currency", level = DeprecationLevel.ERROR) val currency: ModelReference? = null,
    @property:Deprecated("USED Receipt.customerId", level = DeprecationLevel.ERROR) val customerId: String? = null,
    @property:Deprecated("USED Receipt.customerGroupId", level = DeprecationLevel.ERROR) val customerGroupId: String? = null,
    @property:Deprecated("USED Receipt.id", level = DeprecationLevel.ERROR) val id: @Serializable(with = UUIDSerializer::class) UUID? = null,
    @property:Deprecated("USED Receipt.designTemplate", level = DeprecationLevel.ERROR) val designTemplate: JsonElement? = null,
    @property:Deprecated("USED Receipt.creationTimestamp", level = DeprecationLevel.ERROR) val creationTimestamp: JsonElement? = null,
    @property:Deprecated("USED Receipt.signatureStatus", level = DeprecationLevel.ERROR) val signatureStatus: String? = null,
    @property:Deprecated("USED Receipt.paymentMethodGroup", level = DeprecationLevel.ERROR) val paymentMethodGroup: JsonElement? = null,
    @property:Deprecated("USED Receipt.fiscalEntries", level = DeprecationLevel.ERROR) val fiscalEntries: List<AccountTransaction>? = null,
    @property:Deprecated("USED Receipt.isFiscal", level = DeprecationLevel.ERROR) val isFiscal: Boolean? = null,
    @property:Deprecated("USED Receipt.additionalInfos", level = DeprecationLevel.ERROR) val additionalInfos: Set<AdditionalInfo>? = null,
    @property:Deprecated("USED Receipt.bookingTime", level = DeprecationLevel.ERROR) val bookingTime: @Serializable(with = OffsetDateTimeSerializer::class) OffsetDateTime? = null,
    @property:Deprecated("USED Receipt.isCanceled", level = DeprecationLevel.ERROR) val isCanceled: Boolean? = null,
    @property:Deprecated("USED Receipt.cashier", level = DeprecationLevel.ERROR) val cashier: ModelReference? = null,
    @property:Deprecated("USED Receipt.cashierVerifications", level = DeprecationLevel.ERROR) val cashierVerifications: List<CashierVerificationResult>? = null,
    @property:Deprecated("USED Receipt.couponItems", level = DeprecationLevel.ERROR) val couponItems: List<CouponPosition>? = null,
    @property:Deprecated("USED Receipt.creationTime", level = DeprecationLevel.ERROR) val creationTime: @Serializable(with = OffsetDateTimeSerializer::class) OffsetDateTime? = null,
    @property:Deprecated("USED Receipt.customer", level = DeprecationLevel.ERROR) val customer: ModelReference? = null,
    @property:Deprecated("USED Receipt.customerGroup", level = DeprecationLevel.ERROR) val customerGroup: ModelReference? = null,
    @property:Deprecated("USED Receipt.depositAmount", level = DeprecationLevel.ERROR) val depositAmount: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    @property:Deprecated("USED Receipt.digitalReceiptInfo", level = DeprecationLevel.ERROR) val digitalReceiptInfo: DigitalReceiptInfo? = null,
    @property:Deprecated("USED Receipt.externalReferences", level = DeprecationLevel.ERROR) val externalReferences: Map<String, String>? = null,
    @property:Deprecated("USED Receipt.finishedFiscalTransactions", level = DeprecationLevel.ERROR) val finishedFiscalTransactions: Set<FiscalTransaction>? = null,
    @property:Deprecated("USED Receipt.logo", level = DeprecationLevel.ERROR) val logo: JsonElement? = null,
    @property:Deprecated("USED Receipt.goodsReceiptLists", level = DeprecationLevel.ERROR) val goodsReceiptLists: JsonElement? = null,
    @property:Deprecated("USED Receipt.infoTexts", level = DeprecationLevel.ERROR) val infoTexts: List<String>? = null,
    @property:Deprecated("USED Receipt.items", level = DeprecationLevel.ERROR) val items: List<ReceiptItem>? = null,
    override val number: String? = null,
    @property:Deprecated("USED Receipt.orderNumber", level = DeprecationLevel.ERROR) val orderNumber: String? = null,
    @property:Deprecated("USED Receipt.organizationalUnit", level = DeprecationLevel.ERROR) val organizationalUnit: ModelReference? = null,
    @property:Deprecated("USED Receipt.payments", level = DeprecationLevel.ERROR) val payments: List<Payment>? = null,
    @property:Deprecated("USED Receipt.pos", level = DeprecationLevel.ERROR) val pos: ModelReference? = null,
    @property:Deprecated("USED Receipt.priceGroup", level = DeprecationLevel.ERROR) val priceGroup: ModelReference? = null,
    @property:Deprecated("USED Receipt.promotionTransactions", level = DeprecationLevel.ERROR) val promotionTransactions: List<PromotionApplication>? = null,
    @property:Deprecated("USED Receipt.receiptState", level = DeprecationLevel.ERROR) val receiptState: JsonElement? = null,
    @property:Deprecated("USED Receipt.reversal", level = DeprecationLevel.ERROR) val reversal: Boolean? = null,
    @property:Deprecated("USED Receipt.reversedReceiptReference", level = DeprecationLevel.ERROR) val reversedReceiptReference: ModelReference? = null,
    @property:Deprecated("USED Receipt.zTransactionReference", level = DeprecationLevel.ERROR) val zTransactionReference: JsonElement? = null,
    @property:Deprecated("USED Receipt.signature", level = DeprecationLevel.ERROR) val signature: Signature? = null,
    @property:Deprecated("USED Receipt.total", level = DeprecationLevel.ERROR) val total: ReceiptTotal? = null,
    @property:Deprecated("USED Receipt.uncanceledItems", level = DeprecationLevel.ERROR) val uncanceledItems: JsonElement? = null,
    @property:Deprecated("USED Receipt.voided", level = DeprecationLevel.ERROR) val voided: Boolean? = null,
    @property:Deprecated("USED Receipt.voidedItems", level = DeprecationLevel.ERROR) val voidedItems: List<VoidedReceiptItem>? = null,
    @property:Deprecated("USED Receipt.voucherTransactions", level = DeprecationLevel.ERROR) val voucherTransactions: List<ModelReference>? = null,
    @property:Deprecated("USED Receipt.z", level = DeprecationLevel.ERROR) val z: JsonElement? = null,
    @property:Deprecated("USED Receipt.warehouse", level = DeprecationLevel.ERROR) val warehouse: ModelReference? = null,
    @property:Deprecated("USED Receipt.zCounter", level = DeprecationLevel.ERROR) val zCounter: Long? = null,
    @property:Deprecated("USED Receipt.cancelled", level = DeprecationLevel.ERROR) val cancelled: Boolean? = null,
    @property:Deprecated("USED Receipt.revenue", level = DeprecationLevel.ERROR) val revenue: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    @property:Deprecated("USED Receipt.reversedReceipt", level = DeprecationLevel.ERROR) val reversedReceipt: ModelReference? = null,
    @property:Deprecated("USED Receipt.discounts", level = DeprecationLevel.ERROR) val discounts: List<Discount>? = null,
    @property:Deprecated("USED Receipt.transactions", level = DeprecationLevel.ERROR) val transactions: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
) : WithNumber
