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
    val benefit: PromotionBenefit? = null,
    val bonusItems: PromotionBonusItems? = null,
    val bonuspoint: PromotionBonuspoint? = null,
    val coupon: PromotionCoupon? = null,
    val deactivated: Boolean? = null,
    val receiptInfoTexts: Set<ModelReference>? = null,
    val stamp: PromotionStamp? = null,
    val triggers: List<PromotionTrigger>? = null,
    val validity: PromotionValidity? = null,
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
