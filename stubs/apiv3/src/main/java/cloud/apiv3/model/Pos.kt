// Stand-in for Pos of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

@Serializable
data class Pos(
    @property:Deprecated("USED Pos.couplingId", level = DeprecationLevel.ERROR) val couplingId: String? = null,
    @property:Deprecated("USED Pos.clientSystemInformation", level = DeprecationLevel.ERROR) val clientSystemInformation: Map<String, String>? = null,
    @property:Deprecated("USED Pos.coupledClientSystemInformation", level = DeprecationLevel.ERROR) val coupledClientSystemInformation: Map<String, String>? = null,
    @property:Deprecated("USED Pos.active", level = DeprecationLevel.ERROR) val active: Boolean? = null,
    @property:Deprecated("USED Pos.containerMode", level = DeprecationLevel.ERROR) val containerMode: Boolean? = null,
    @property:Deprecated("USED Pos.containerSelection", level = DeprecationLevel.ERROR) val containerSelection: @Serializable(with = Pos.ContainerSelectionEnum.Serializer::class) EnumWrapper<Pos.ContainerSelectionEnum>? = null,
    @property:Deprecated("USED Pos.contraAccount", level = DeprecationLevel.ERROR) val contraAccount: ModelReference? = null,
    @property:Deprecated("USED Pos.coupled", level = DeprecationLevel.ERROR) val coupled: Boolean? = null,
    @property:Deprecated("USED Pos.customerDisplayConfiguration", level = DeprecationLevel.ERROR) val customerDisplayConfiguration: ModelReference? = null,
    @property:Deprecated("USED Pos.defaultCustomerGroup", level = DeprecationLevel.ERROR) val defaultCustomerGroup: ModelReference? = null,
    @property:Deprecated("USED Pos.defaultPaymentMethod", level = DeprecationLevel.ERROR) val defaultPaymentMethod: ModelReference? = null,
    @property:Deprecated("USED Pos.deviceConfigurationVariableValues", level = DeprecationLevel.ERROR) val deviceConfigurationVariableValues: Set<DeviceConfigurationVariableValue>? = null,
    @property:Deprecated("USED Pos.deviceInformation", level = DeprecationLevel.ERROR) val deviceInformation: DeviceInformation? = null,
    @property:Deprecated("USED Pos.entryGate", level = DeprecationLevel.ERROR) val entryGate: ModelReference? = null,
    @property:Deprecated("USED Pos.externalReceipt", level = DeprecationLevel.ERROR) val externalReceipt: Boolean? = null,
    @property:Deprecated("USED Pos.fiscalServiceType", level = DeprecationLevel.ERROR) val fiscalServiceType: @Serializable(with = Pos.FiscalServiceTypeEnum.Serializer::class) EnumWrapper<Pos.FiscalServiceTypeEnum>? = null,
    @property:Deprecated("USED Pos.fiscalUnit", level = DeprecationLevel.ERROR) val fiscalUnit: ModelReference? = null,
    @property:Deprecated("USED Pos.fiscalUnitPreConfiguration", level = DeprecationLevel.ERROR) val fiscalUnitPreConfiguration: FiscalUnitPreConfiguration? = null,
    override val id: @Serializable(with = UUIDSerializer::class) UUID? = null,
    @property:Deprecated("USED Pos.language", level = DeprecationLevel.ERROR) val language: ModelReference? = null,
    @property:Deprecated("USED Pos.lastReceiptNumber", level = DeprecationLevel.ERROR) val lastReceiptNumber: String? = null,
    @property:Deprecated("USED Pos.lastZCount", level = DeprecationLevel.ERROR) val lastZCount: Long? = null,
    @property:Deprecated("USED Pos.layoutConfiguration", level = DeprecationLevel.ERROR) val layoutConfiguration: ModelReference? = null,
    override val name: String? = null,
    override val number: String? = null,
    @property:Deprecated("USED Pos.organizationalUnit", level = DeprecationLevel.ERROR) val organizationalUnit: ModelReference? = null,
    val posProfile: ModelReference? = null,
    @property:Deprecated("USED Pos.printFooterLines", level = DeprecationLevel.ERROR) val printFooterLines: Map<String, String>? = null,
    @property:Deprecated("USED Pos.printHeaderLines", level = DeprecationLevel.ERROR) val printHeaderLines: Map<String, String>? = null,
    @property:Deprecated("USED Pos.receiptInfoTexts", level = DeprecationLevel.ERROR) val receiptInfoTexts: List<ModelReference>? = null,
    @property:Deprecated("USED Pos.receiptNumberPrefix", level = DeprecationLevel.ERROR) val receiptNumberPrefix: String? = null,
    @property:Deprecated("USED Pos.revenueAccount", level = DeprecationLevel.ERROR) val revenueAccount: ModelReference? = null,
    override val revision: Long? = null,
    @property:Deprecated("USED Pos.scoConfiguration", level = DeprecationLevel.ERROR) val scoConfiguration: ModelReference? = null,
    @property:Deprecated("USED Pos.tableOverview", level = DeprecationLevel.ERROR) val tableOverview: ModelReference? = null,
    @property:Deprecated("USED Pos.tipAccount", level = DeprecationLevel.ERROR) val tipAccount: ModelReference? = null,
    @property:Deprecated("USED Pos.type", level = DeprecationLevel.ERROR) val type: @Serializable(with = Pos.TypeEnum.Serializer::class) EnumWrapper<Pos.TypeEnum>? = null,
    @property:Deprecated("USED Pos.useAlternativeSector", level = DeprecationLevel.ERROR) val useAlternativeSector: Boolean? = null,
    @property:Deprecated("USED Pos.warehouse", level = DeprecationLevel.ERROR) val warehouse: ModelReference? = null,
) : WithRevision, WithName, WithNumber {
    @Serializable
    enum class TypeEnum {
        EXPRESS, EXTERNAL, EXTERNAL_WEBSHOP, INVOICING, KORONA_POS_NEXT, MISC, SCO, STANDARD, TEMPORARY, WEBSHOP;

        object Serializer : KSerializer<EnumWrapper<TypeEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, TypeEnum::class)
    }

    @Serializable
    enum class ContainerSelectionEnum {
        BY_USER, OFF, ON;

        object Serializer : KSerializer<EnumWrapper<ContainerSelectionEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, ContainerSelectionEnum::class)
    }

    @Serializable
    enum class FiscalServiceTypeEnum {
        DE_TSE_FISKALY, DE_TSE_SWISSBIT, EFSTA, NONE;

        object Serializer : KSerializer<EnumWrapper<FiscalServiceTypeEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, FiscalServiceTypeEnum::class)
    }
}
