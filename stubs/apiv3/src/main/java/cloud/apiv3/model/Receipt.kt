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
    val currency: ModelReference? = null,
    val id: @Serializable(with = UUIDSerializer::class) UUID? = null,
    val fiscalEntries: List<AccountTransaction>? = null,
    val isFiscal: Boolean? = null,
    val additionalInfos: Set<AdditionalInfo>? = null,
    val bookingTime: @Serializable(with = OffsetDateTimeSerializer::class) OffsetDateTime? = null,
    val isCanceled: Boolean? = null,
    val cashier: ModelReference? = null,
    val cashierVerifications: List<CashierVerificationResult>? = null,
    val couponItems: List<CouponPosition>? = null,
    val creationTime: @Serializable(with = OffsetDateTimeSerializer::class) OffsetDateTime? = null,
    val customer: ModelReference? = null,
    val customerGroup: ModelReference? = null,
    val depositAmount: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    val digitalReceiptInfo: DigitalReceiptInfo? = null,
    val externalReferences: Map<String, String>? = null,
    val finishedFiscalTransactions: Set<FiscalTransaction>? = null,
    val logo: JsonElement? = null,
    val goodsReceiptLists: JsonElement? = null,
    val infoTexts: List<String>? = null,
    val items: List<ReceiptItem>? = null,
    override val number: String? = null,
    val orderNumber: String? = null,
    val organizationalUnit: ModelReference? = null,
    val payments: List<Payment>? = null,
    val pos: ModelReference? = null,
    val priceGroup: ModelReference? = null,
    val promotionTransactions: List<PromotionApplication>? = null,
    val receiptState: JsonElement? = null,
    val reversal: Boolean? = null,
    val reversedReceiptReference: ModelReference? = null,
    val zTransactionReference: JsonElement? = null,
    val signature: Signature? = null,
    val total: ReceiptTotal? = null,
    val uncanceledItems: Set<ReceiptItem>? = null,
    val voided: Boolean? = null,
    val voidedItems: List<VoidedReceiptItem>? = null,
    val voucherTransactions: List<ModelReference>? = null,
    val z: List<ModelReference>? = null,
    val warehouse: ModelReference? = null,
    val zCounter: Long? = null,
    val reversedReceipt: ModelReference? = null,
) : WithNumber
