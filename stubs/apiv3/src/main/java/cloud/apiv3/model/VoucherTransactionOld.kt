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
    val amount: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    val bookingTime: @Serializable(with = OffsetDateTimeSerializer::class) OffsetDateTime? = null,
    val cashier: ModelReference? = null,
    val comment: String? = null,
    val externalReferences: Map<String, String>? = null,
    val price: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    val transactionType: @Serializable(with = VoucherTransactionOld.TransactionTypeEnum.Serializer::class) EnumWrapper<VoucherTransactionOld.TransactionTypeEnum>? = null,
    val user: ModelReference? = null,
    val voided: Boolean? = null,
    val voucher: ModelReference? = null,
    val voucherConfiguration: ModelReference? = null,
) {
    @Serializable
    enum class TransactionTypeEnum {
        CREDIT, DEBIT;

        object Serializer : KSerializer<EnumWrapper<TransactionTypeEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, TransactionTypeEnum::class)
    }
}
