// Stand-in for DiscountConfiguration of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

@Serializable
data class DiscountConfiguration(
    val systemDiscountLevels: List<DiscountConfigurationSystemDiscountLevel>? = null,
    val discountCalculationType: @Serializable(with = DiscountConfiguration.DiscountCalculationTypeEnum.Serializer::class) EnumWrapper<DiscountConfiguration.DiscountCalculationTypeEnum>? = null,
    override val id: @Serializable(with = UUIDSerializer::class) UUID? = null,
    override val revision: Long? = null,
    val active: Boolean? = null,
    override val number: String? = null,
    override val name: String? = null,
) : WithRevision, WithName, WithNumber {
    @Serializable
    enum class DiscountCalculationTypeEnum {
        DISCOUNTABLE_SALES;

        object Serializer : KSerializer<EnumWrapper<DiscountCalculationTypeEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, DiscountCalculationTypeEnum::class)
    }
}
