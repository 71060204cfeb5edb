// Stand-in for PromotionBenefitExtendedDiscountPositionSelectionCountAmount of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.BigDecimalSerializer
import java.math.BigDecimal
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

@Serializable
data class PromotionBenefitExtendedDiscountPositionSelectionCountAmount(
    val value: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    val type: @Serializable(with = PromotionBenefitExtendedDiscountPositionSelectionCountAmount.TypeEnum.Serializer::class) EnumWrapper<PromotionBenefitExtendedDiscountPositionSelectionCountAmount.TypeEnum>? = null,
) {
    @Serializable
    enum class TypeEnum {
        ALL, AMOUNT, PRICE, UP_TO_AMOUNT, UP_TO_PRICE;

        object Serializer : KSerializer<EnumWrapper<TypeEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, TypeEnum::class)
    }
}
