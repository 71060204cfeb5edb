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
    @property:Deprecated("USED VoucherTransaction.active", level = DeprecationLevel.ERROR) val active: Boolean? = null,
    @property:Deprecated("USED VoucherTransaction.amount", level = DeprecationLevel.ERROR) val amount: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    @property:Deprecated("USED VoucherTransaction.apiUser", level = DeprecationLevel.ERROR) val apiUser: ModelReference? = null,
    @property:Deprecated("USED VoucherTransaction.bookingTime", level = DeprecationLevel.ERROR) val bookingTime: @Serializable(with = OffsetDateTimeSerializer::class) OffsetDateTime? = null,
    @property:Deprecated("USED VoucherTransaction.cashier", level = DeprecationLevel.ERROR) val cashier: ModelReference? = null,
    @property:Deprecated("USED VoucherTransaction.comment", level = DeprecationLevel.ERROR) val comment: String? = null,
    @property:Deprecated("USED VoucherTransaction.deliveryNote", level = DeprecationLevel.ERROR) val deliveryNote: ModelReference? = null,
    @property:Deprecated("USED VoucherTransaction.deliveryNoteItem", level = DeprecationLevel.ERROR) val deliveryNoteItem: ModelReference? = null,
    @property:Deprecated("USED VoucherTransaction.externalReferences", level = DeprecationLevel.ERROR) val externalReferences: Map<String, String>? = null,
    override val id: @Serializable(with = UUIDSerializer::class) UUID? = null,
    @property:Deprecated("USED VoucherTransaction.invoice", level = DeprecationLevel.ERROR) val invoice: ModelReference? = null,
    @property:Deprecated("USED VoucherTransaction.invoiceItem", level = DeprecationLevel.ERROR) val invoiceItem: ModelReference? = null,
    @property:Deprecated("USED VoucherTransaction.pointOfSale", level = DeprecationLevel.ERROR) val pointOfSale: ModelReference? = null,
    @property:Deprecated("USED VoucherTransaction.price", level = DeprecationLevel.ERROR) val price: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    @property:Deprecated("USED VoucherTransaction.receipt", level = DeprecationLevel.ERROR) val receipt: ModelReference? = null,
    @property:Deprecated("USED VoucherTransaction.receiptItem", level = DeprecationLevel.ERROR) val receiptItem: ModelReference? = null,
    @property:Deprecated("USED VoucherTransaction.receiptNumber", level = DeprecationLevel.ERROR) val receiptNumber: String? = null,
    override val revision: Long? = null,
    @property:Deprecated("USED VoucherTransaction.type", level = DeprecationLevel.ERROR) val type: @Serializable(with = VoucherTransaction.TypeEnum.Serializer::class) EnumWrapper<VoucherTransaction.TypeEnum>? = null,
    @property:Deprecated("USED VoucherTransaction.user", level = DeprecationLevel.ERROR) val user: ModelReference? = null,
    @property:Deprecated("USED VoucherTransaction.voided", level = DeprecationLevel.ERROR) val voided: Boolean? = null,
    @property:Deprecated("USED VoucherTransaction.voucher", level = DeprecationLevel.ERROR) val voucher: ModelReference? = null,
    @property:Deprecated("USED VoucherTransaction.createdOn", level = DeprecationLevel.ERROR) val createdOn: @Serializable(with = OffsetDateTimeSerializer::class) OffsetDateTime? = null,
    @property:Deprecated("USED VoucherTransaction.customer", level = DeprecationLevel.ERROR) val customer: ModelReference? = null,
    override val number: String? = null,
    override val name: String? = null,
) : WithRevision, WithName, WithNumber {
    @Serializable
    enum class TypeEnum {
        CREDIT, DEBIT;

        object Serializer : KSerializer<EnumWrapper<TypeEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, TypeEnum::class)
    }
}
