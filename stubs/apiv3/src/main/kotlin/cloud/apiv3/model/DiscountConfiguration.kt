// Stand-in for DiscountConfiguration of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

@Serializable
data class DiscountConfiguration(
    val discountCalculationType: @Serializable(with = DiscountConfiguration.DiscountCalculationTypeEnum.Serializer::class) EnumWrapper<DiscountConfiguration.DiscountCalculationTypeEnum>? = null,
) {
    @Serializable
    enum class DiscountCalculationTypeEnum {
        DISCOUNTABLE_SALES;

        object Serializer : KSerializer<EnumWrapper<DiscountCalculationTypeEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, DiscountCalculationTypeEnum::class)
    }
}
