// Stand-in for ReceiptItem of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.BigDecimalSerializer
import cloud.apiv3.model.serializer.OffsetDateTimeSerializer
import cloud.apiv3.model.serializer.UUIDSerializer
import java.math.BigDecimal
import java.time.OffsetDateTime
import java.util.UUID
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

@Serializable
data class ReceiptItem(
    @property:Deprecated("USED ReceiptItem.bookingTime", level = DeprecationLevel.ERROR) val bookingTime: @Serializable(with = OffsetDateTimeSerializer::class) OffsetDateTime? = null,
    @property:Deprecated("USED ReceiptItem.id", level = DeprecationLevel.ERROR) val id: @Serializable(with = UUIDSerializer::class) UUID? = null,
    @property:Deprecated("USED ReceiptItem.commodityGroup", level = DeprecationLevel.ERROR) val commodityGroup: ModelReference? = null,
    @property:Deprecated("USED ReceiptItem.description", level = DeprecationLevel.ERROR) val description: String? = null,
    @property:Deprecated("USED ReceiptItem.product", level = DeprecationLevel.ERROR) val product: ModelReference? = null,
    @property:Deprecated("USED ReceiptItem.externalReferences", level = DeprecationLevel.ERROR) val externalReferences: Map<String, String>? = null,
    @property:Deprecated("USED ReceiptItem.indent", level = DeprecationLevel.ERROR) val indent: Int? = null,
    @property:Deprecated("USED ReceiptItem.infoTexts", level = DeprecationLevel.ERROR) val infoTexts: List<String>? = null,
    @property:Deprecated("USED ReceiptItem.quantity", level = DeprecationLevel.ERROR) val quantity: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    @property:Deprecated("USED ReceiptItem.recognitionNumber", level = DeprecationLevel.ERROR) val recognitionNumber: String? = null,
    @property:Deprecated("USED ReceiptItem.returnOriginalReceiptReference", level = DeprecationLevel.ERROR) val returnOriginalReceiptReference: ModelReference? = null,
    @property:Deprecated("USED ReceiptItem.returnReason", level = DeprecationLevel.ERROR) val returnReason: ReceiptItemReturnReason? = null,
    @property:Deprecated("USED ReceiptItem.sector", level = DeprecationLevel.ERROR) val sector: ModelReference? = null,
    @property:Deprecated("USED ReceiptItem.seller", level = DeprecationLevel.ERROR) val seller: ModelReference? = null,
    @property:Deprecated("USED ReceiptItem.serialNumbers", level = DeprecationLevel.ERROR) val serialNumbers: Set<String>? = null,
    @property:Deprecated("USED ReceiptItem.specialPriceConfiguration", level = DeprecationLevel.ERROR) val specialPriceConfiguration: ModelReference? = null,
    @property:Deprecated("USED ReceiptItem.total", level = DeprecationLevel.ERROR) val total: TotalPrice? = null,
    @property:Deprecated("USED ReceiptItem.discounts", level = DeprecationLevel.ERROR) val discounts: List<Discount>? = null,
    @property:Deprecated("USED ReceiptItem.attendance", level = DeprecationLevel.ERROR) val attendance: ModelReference? = null,
    @property:Deprecated("USED ReceiptItem.deliveryDate", level = DeprecationLevel.ERROR) val deliveryDate: @Serializable(with = OffsetDateTimeSerializer::class) OffsetDateTime? = null,
    @property:Deprecated("USED ReceiptItem.index", level = DeprecationLevel.ERROR) val index: Int? = null,
    @property:Deprecated("USED ReceiptItem.manualPrice", level = DeprecationLevel.ERROR) val manualPrice: Boolean? = null,
    @property:Deprecated("USED ReceiptItem.voucherTransaction", level = DeprecationLevel.ERROR) val voucherTransaction: VoucherTransactionOld? = null,
    @property:Deprecated("USED ReceiptItem.voucherTransactionReference", level = DeprecationLevel.ERROR) val voucherTransactionReference: ModelReference? = null,
    @property:Deprecated("USED ReceiptItem.type", level = DeprecationLevel.ERROR) val type: @Serializable(with = ReceiptItem.TypeEnum.Serializer::class) EnumWrapper<ReceiptItem.TypeEnum>? = null,
) {
    @Serializable
    enum class TypeEnum {
        PRODUCT, VOUCHER;

        object Serializer : KSerializer<EnumWrapper<TypeEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, TypeEnum::class)
    }
}
