// Stand-in for AdditionalReceiptInfoType of the back-office API client library (cloud.apiv3): only the members the program uses.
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
data class AdditionalReceiptInfoType(
    override val id: @Serializable(with = UUIDSerializer::class) UUID? = null,
    val active: Boolean? = null,
    val cashierInputRequired: Boolean? = null,
    val customerGroups: Set<ModelReference>? = null,
    val description: String? = null,
    val minItemQuantity: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    val minTotal: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    override val number: String? = null,
    val options: List<String>? = null,
    val organizationalUnits: Set<ModelReference>? = null,
    val pointsOfSale: Set<ModelReference>? = null,
    val pointsOfSaleSelectionMode: @Serializable(with = AdditionalReceiptInfoType.PointsOfSaleSelectionModeEnum.Serializer::class) EnumWrapper<AdditionalReceiptInfoType.PointsOfSaleSelectionModeEnum>? = null,
    val required: Boolean? = null,
    override val revision: Long? = null,
    val tag: ModelReference? = null,
    val validity: Validity? = null,
    override val name: String? = null,
) : WithRevision, WithName, WithNumber {
    @Serializable
    enum class PointsOfSaleSelectionModeEnum {
        EXCLUDE, INCLUDE;

        object Serializer : KSerializer<EnumWrapper<PointsOfSaleSelectionModeEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, PointsOfSaleSelectionModeEnum::class)
    }
}
