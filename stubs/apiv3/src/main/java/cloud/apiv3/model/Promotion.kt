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
    @property:Deprecated("USED Promotion.benefit", level = DeprecationLevel.ERROR) val benefit: PromotionBenefit? = null,
    @property:Deprecated("USED Promotion.bonusItems", level = DeprecationLevel.ERROR) val bonusItems: PromotionBonusItems? = null,
    @property:Deprecated("USED Promotion.bonuspoint", level = DeprecationLevel.ERROR) val bonuspoint: PromotionBonuspoint? = null,
    @property:Deprecated("USED Promotion.coupon", level = DeprecationLevel.ERROR) val coupon: PromotionCoupon? = null,
    @property:Deprecated("USED Promotion.deactivated", level = DeprecationLevel.ERROR) val deactivated: Boolean? = null,
    @property:Deprecated("USED Promotion.receiptInfoTexts", level = DeprecationLevel.ERROR) val receiptInfoTexts: Set<ModelReference>? = null,
    @property:Deprecated("USED Promotion.stamp", level = DeprecationLevel.ERROR) val stamp: PromotionStamp? = null,
    @property:Deprecated("USED Promotion.triggers", level = DeprecationLevel.ERROR) val triggers: List<PromotionTrigger>? = null,
    @property:Deprecated("USED Promotion.validity", level = DeprecationLevel.ERROR) val validity: PromotionValidity? = null,
    @property:Deprecated("USED Promotion.type", level = DeprecationLevel.ERROR) val type: @Serializable(with = Promotion.TypeEnum.Serializer::class) EnumWrapper<Promotion.TypeEnum>? = null,
    override val id: @Serializable(with = UUIDSerializer::class) UUID? = null,
    override val revision: Long? = null,
    @property:Deprecated("USED Promotion.active", level = DeprecationLevel.ERROR) val active: Boolean? = null,
    override val number: String? = null,
    override val name: String? = null,
) : WithRevision, WithName, WithNumber {
    @Serializable
    enum class TypeEnum {
        BONUSPOINTS_CASHIER, BONUSPOINTS_CUSTOMER, BONUS_ITEMS, COUPON_DISCOUNT, IMMEDIATE_DISCOUNT, STAMPS;

        object Serializer : KSerializer<EnumWrapper<TypeEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, TypeEnum::class)
    }
}
