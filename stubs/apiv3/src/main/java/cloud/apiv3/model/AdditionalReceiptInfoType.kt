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
    @property:Deprecated("USED AdditionalReceiptInfoType.active", level = DeprecationLevel.ERROR) val active: Boolean? = null,
    @property:Deprecated("USED AdditionalReceiptInfoType.cashierInputRequired", level = DeprecationLevel.ERROR) val cashierInputRequired: Boolean? = null,
    @property:Deprecated("USED AdditionalReceiptInfoType.customerGroups", level = DeprecationLevel.ERROR) val customerGroups: Set<ModelReference>? = null,
    @property:Deprecated("USED AdditionalReceiptInfoType.description", level = DeprecationLevel.ERROR) val description: String? = null,
    @property:Deprecated("USED AdditionalReceiptInfoType.minItemQuantity", level = DeprecationLevel.ERROR) val minItemQuantity: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    @property:Deprecated("USED AdditionalReceiptInfoType.minTotal", level = DeprecationLevel.ERROR) val minTotal: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    override val number: String? = null,
    @property:Deprecated("USED AdditionalReceiptInfoType.options", level = DeprecationLevel.ERROR) val options: List<String>? = null,
    @property:Deprecated("USED AdditionalReceiptInfoType.organizationalUnits", level = DeprecationLevel.ERROR) val organizationalUnits: Set<ModelReference>? = null,
    @property:Deprecated("USED AdditionalReceiptInfoType.pointsOfSale", level = DeprecationLevel.ERROR) val pointsOfSale: Set<ModelReference>? = null,
    @property:Deprecated("USED AdditionalReceiptInfoType.pointsOfSaleSelectionMode", level = DeprecationLevel.ERROR) val pointsOfSaleSelectionMode: @Serializable(with = AdditionalReceiptInfoType.PointsOfSaleSelectionModeEnum.Serializer::class) EnumWrapper<AdditionalReceiptInfoType.PointsOfSaleSelectionModeEnum>? = null,
    @property:Deprecated("USED AdditionalReceiptInfoType.required", level = DeprecationLevel.ERROR) val required: Boolean? = null,
    override val revision: Long? = null,
    @property:Deprecated("USED AdditionalReceiptInfoType.tag", level = DeprecationLevel.ERROR) val tag: ModelReference? = null,
    @property:Deprecated("USED AdditionalReceiptInfoType.validity", level = DeprecationLevel.ERROR) val validity: Validity? = null,
    override val name: String? = null,
) : WithRevision, WithName, WithNumber {
    @Serializable
    enum class PointsOfSaleSelectionModeEnum {
        EXCLUDE, INCLUDE;

        object Serializer : KSerializer<EnumWrapper<PointsOfSaleSelectionModeEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, PointsOfSaleSelectionModeEnum::class)
    }
}
