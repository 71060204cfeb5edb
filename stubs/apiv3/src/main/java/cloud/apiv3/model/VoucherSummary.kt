// Stand-in for VoucherSummary of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.BigDecimalSerializer
import java.math.BigDecimal
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

@Serializable
data class VoucherSummary(
    val amount: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    val transactions: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    val transactionType: @Serializable(with = VoucherSummary.TransactionTypeEnum.Serializer::class) EnumWrapper<VoucherSummary.TransactionTypeEnum>? = null,
    val voucherConfiguration: ModelReference? = null,
) {
    @Serializable
    enum class TransactionTypeEnum {
        CREDIT, DEBIT;

        object Serializer : KSerializer<EnumWrapper<TransactionTypeEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, TransactionTypeEnum::class)
    }
}
