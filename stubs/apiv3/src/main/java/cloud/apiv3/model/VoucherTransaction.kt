// Stand-in for VoucherTransaction of the back-office API client library (cloud.apiv3): only the members the program uses.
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
data class VoucherTransaction(
    val active: Boolean? = null,
    val amount: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    val apiUser: ModelReference? = null,
    val bookingTime: @Serializable(with = OffsetDateTimeSerializer::class) OffsetDateTime? = null,
    val cashier: ModelReference? = null,
    val comment: String? = null,
    val deliveryNote: ModelReference? = null,
    val deliveryNoteItem: ModelReference? = null,
    val externalReferences: Map<String, String>? = null,
    override val id: @Serializable(with = UUIDSerializer::class) UUID? = null,
    val invoice: ModelReference? = null,
    val invoiceItem: ModelReference? = null,
    val pointOfSale: ModelReference? = null,
    val price: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    val receipt: ModelReference? = null,
    val receiptItem: ModelReference? = null,
    val receiptNumber: String? = null,
    override val revision: Long? = null,
    val type: @Serializable(with = VoucherTransaction.TypeEnum.Serializer::class) EnumWrapper<VoucherTransaction.TypeEnum>? = null,
    val user: ModelReference? = null,
    val voided: Boolean? = null,
    val voucher: ModelReference? = null,
    override val number: String? = null,
    override val name: String? = null,
) : WithRevision, WithName, WithNumber {
    @Serializable
    enum class TypeEnum {
        CREDIT, DEBIT;

        object Serializer : KSerializer<EnumWrapper<TypeEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, TypeEnum::class)
    }
}
