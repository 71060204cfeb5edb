// Stand-in for VoucherTransactionOld of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.BigDecimalSerializer
import cloud.apiv3.model.serializer.OffsetDateTimeSerializer
import java.math.BigDecimal
import java.time.OffsetDateTime
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

@Serializable
data class VoucherTransactionOld(
    @property:Deprecated("USED VoucherTransactionOld.amount", level = DeprecationLevel.ERROR) val amount: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    @property:Deprecated("USED VoucherTransactionOld.bookingTime", level = DeprecationLevel.ERROR) val bookingTime: @Serializable(with = OffsetDateTimeSerializer::class) OffsetDateTime? = null,
    @property:Deprecated("USED VoucherTransactionOld.cashier", level = DeprecationLevel.ERROR) val cashier: ModelReference? = null,
    @property:Deprecated("USED VoucherTransactionOld.comment", level = DeprecationLevel.ERROR) val comment: String? = null,
    @property:Deprecated("USED VoucherTransactionOld.externalReferences", level = DeprecationLevel.ERROR) val externalReferences: Map<String, String>? = null,
    @property:Deprecated("USED VoucherTransactionOld.price", level = DeprecationLevel.ERROR) val price: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    @property:Deprecated("USED VoucherTransactionOld.transactionType", level = DeprecationLevel.ERROR) val transactionType: @Serializable(with = VoucherTransactionOld.TransactionTypeEnum.Serializer::class) EnumWrapper<VoucherTransactionOld.TransactionTypeEnum>? = null,
    @property:Deprecated("USED VoucherTransactionOld.user", level = DeprecationLevel.ERROR) val user: ModelReference? = null,
    @property:Deprecated("USED VoucherTransactionOld.voided", level = DeprecationLevel.ERROR) val voided: Boolean? = null,
    @property:Deprecated("USED VoucherTransactionOld.voucher", level = DeprecationLevel.ERROR) val voucher: ModelReference? = null,
    @property:Deprecated("USED VoucherTransactionOld.voucherConfiguration", level = DeprecationLevel.ERROR) val voucherConfiguration: ModelReference? = null,
) {
    @Serializable
    enum class TransactionTypeEnum {
        CREDIT, DEBIT;

        object Serializer : KSerializer<EnumWrapper<TransactionTypeEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, TransactionTypeEnum::class)
    }
}
