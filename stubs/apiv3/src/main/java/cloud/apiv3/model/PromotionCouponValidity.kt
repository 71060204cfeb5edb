// Stand-in for PromotionCouponValidity of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

@Serializable
data class PromotionCouponValidity(
    val type: @Serializable(with = PromotionCouponValidity.TypeEnum.Serializer::class) EnumWrapper<PromotionCouponValidity.TypeEnum>? = null,
    val dateInterval: LocalDateInterval? = null,
    val daysAfterPurchaseInterval: IntInterval? = null,
) {
    @Serializable
    enum class TypeEnum {
        DATE_INTERVAL, DAYS_AFTER_PURCHASE_INTERVAL;

        object Serializer : KSerializer<EnumWrapper<TypeEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, TypeEnum::class)
    }
}
