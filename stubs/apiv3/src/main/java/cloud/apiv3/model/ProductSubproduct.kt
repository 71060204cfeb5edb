// Stand-in for ProductSubproduct of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.BigDecimalSerializer
import java.math.BigDecimal
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

@Serializable
data class ProductSubproduct(
    val prices: List<ProductPrice>? = null,
    val product: ModelReference? = null,
    val quantity: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    val tag: ModelReference? = null,
    val type: @Serializable(with = ProductSubproduct.TypeEnum.Serializer::class) EnumWrapper<ProductSubproduct.TypeEnum>? = null,
) {
    @Serializable
    enum class TypeEnum {
        PRODUCT, TAG;

        object Serializer : KSerializer<EnumWrapper<TypeEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, TypeEnum::class)
    }
}
