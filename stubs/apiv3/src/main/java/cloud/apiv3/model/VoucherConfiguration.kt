// Stand-in for VoucherConfiguration of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.BigDecimalSerializer
import cloud.apiv3.model.serializer.UUIDSerializer
import java.math.BigDecimal
import java.util.UUID
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

@Serializable
data class VoucherConfiguration(
    val account: ModelReference? = null,
    val active: Boolean? = null,
    val creditAmount: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    val discount: VoucherConfigurationDiscountCalculation? = null,
    val followUpProducts: VoucherConfigurationFollowUpProducts? = null,
    override val id: @Serializable(with = UUIDSerializer::class) UUID? = null,
    override val name: String? = null,
    override val number: String? = null,
    val productionType: ModelReference? = null,
    val requiresSerialNumber: Boolean? = null,
    val revenueAccount: ModelReference? = null,
    override val revision: Long? = null,
    val sector: ModelReference? = null,
    val singleUse: Boolean? = null,
    val strictValidity: Boolean? = null,
    val type: @Serializable(with = VoucherConfiguration.TypeEnum.Serializer::class) EnumWrapper<VoucherConfiguration.TypeEnum>? = null,
    val validityPeriod: TimePeriod? = null,
) : WithRevision, WithName, WithNumber {
    @Serializable
    enum class TypeEnum {
        DEPOSIT, GOODS, VALUE;

        object Serializer : KSerializer<EnumWrapper<TypeEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, TypeEnum::class)
    }
}
