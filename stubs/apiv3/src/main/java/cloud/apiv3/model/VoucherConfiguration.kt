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
    @property:Deprecated("USED VoucherConfiguration.account", level = DeprecationLevel.ERROR) val account: ModelReference? = null,
    @property:Deprecated("USED VoucherConfiguration.active", level = DeprecationLevel.ERROR) val active: Boolean? = null,
    @property:Deprecated("USED VoucherConfiguration.creditAmount", level = DeprecationLevel.ERROR) val creditAmount: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    @property:Deprecated("USED VoucherConfiguration.discount", level = DeprecationLevel.ERROR) val discount: VoucherConfigurationDiscountCalculation? = null,
    @property:Deprecated("USED VoucherConfiguration.followUpProducts", level = DeprecationLevel.ERROR) val followUpProducts: VoucherConfigurationFollowUpProducts? = null,
    override val id: @Serializable(with = UUIDSerializer::class) UUID? = null,
    override val name: String? = null,
    override val number: String? = null,
    @property:Deprecated("USED VoucherConfiguration.productionType", level = DeprecationLevel.ERROR) val productionType: ModelReference? = null,
    @property:Deprecated("USED VoucherConfiguration.requiresSerialNumber", level = DeprecationLevel.ERROR) val requiresSerialNumber: Boolean? = null,
    @property:Deprecated("USED VoucherConfiguration.revenueAccount", level = DeprecationLevel.ERROR) val revenueAccount: ModelReference? = null,
    override val revision: Long? = null,
    @property:Deprecated("USED VoucherConfiguration.sector", level = DeprecationLevel.ERROR) val sector: ModelReference? = null,
    @property:Deprecated("USED VoucherConfiguration.singleUse", level = DeprecationLevel.ERROR) val singleUse: Boolean? = null,
    @property:Deprecated("USED VoucherConfiguration.strictValidity", level = DeprecationLevel.ERROR) val strictValidity: Boolean? = null,
    @property:Deprecated("USED VoucherConfiguration.type", level = DeprecationLevel.ERROR) val type: @Serializable(with = VoucherConfiguration.TypeEnum.Serializer::class) EnumWrapper<VoucherConfiguration.TypeEnum>? = null,
    @property:Deprecated("USED VoucherConfiguration.validityPeriod", level = DeprecationLevel.ERROR) val validityPeriod: TimePeriod? = null,
) : WithRevision, WithName, WithNumber {
    @Serializable
    enum class TypeEnum {
        DEPOSIT, GOODS, VALUE;

        object Serializer : KSerializer<EnumWrapper<TypeEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, TypeEnum::class)
    }
}
