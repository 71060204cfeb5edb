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
    val bookingTime: @Serializable(with = OffsetDateTimeSerializer::class) OffsetDateTime? = null,
    val id: @Serializable(with = UUIDSerializer::class) UUID? = null,
    val commodityGroup: ModelReference? = null,
    val description: String? = null,
    val product: ModelReference? = null,
    val externalReferences: Map<String, String>? = null,
    val indent: Int? = null,
    val infoTexts: List<String>? = null,
    val quantity: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    val recognitionNumber: String? = null,
    val returnOriginalReceiptReference: ModelReference? = null,
    val returnReason: ReceiptItemReturnReason? = null,
    val sector: ModelReference? = null,
    val seller: ModelReference? = null,
    val serialNumbers: Set<String>? = null,
    val specialPriceConfiguration: ModelReference? = null,
    val total: TotalPrice? = null,
    val discounts: List<Discount>? = null,
    val attendance: ModelReference? = null,
    val deliveryDate: @Serializable(with = OffsetDateTimeSerializer::class) OffsetDateTime? = null,
    val index: Int? = null,
    val manualPrice: Boolean? = null,
    val voucherTransaction: VoucherTransactionOld? = null,
    val voucherTransactionReference: ModelReference? = null,
) {
    @Serializable
    enum class TypeEnum {
        PRODUCT, VOUCHER;

        object Serializer : KSerializer<EnumWrapper<TypeEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, TypeEnum::class)
    }
}
