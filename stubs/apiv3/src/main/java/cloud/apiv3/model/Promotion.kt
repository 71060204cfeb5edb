// Stand-in for Promotion of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

@Serializable
data class Promotion(
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val benefit: Unk? = null,
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val bonusItems: Unk? = null,
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val bonuspoint: Unk? = null,
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val coupon: Unk? = null,
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val deactivated: Unk? = null,
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val receiptInfoTexts: Unk? = null,
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val stamp: Unk? = null,
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val triggers: Unk? = null,
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val validity: Unk? = null,
    val type: @Serializable(with = Promotion.TypeEnum.Serializer::class) EnumWrapper<Promotion.TypeEnum>? = null,
    override val id: @Serializable(with = UUIDSerializer::class) UUID? = null,
    override val revision: Long? = null,
    val active: Boolean? = null,
    override val number: String? = null,
    override val name: String? = null,
) : WithRevision, WithName, WithNumber {
    @Serializable
    enum class TypeEnum {
        BONUSPOINTS_CASHIER, BONUSPOINTS_CUSTOMER, BONUS_ITEMS, COUPON_DISCOUNT, IMMEDIATE_DISCOUNT, STAMPS;

        object Serializer : KSerializer<EnumWrapper<TypeEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, TypeEnum::class)
    }
}
