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
    val couplingId: String? = null,
    val clientSystemInformation: Map<String, String>? = null,
    val coupledClientSystemInformation: Map<String, String>? = null,
    val active: Boolean? = null,
    val containerMode: Boolean? = null,
    val containerSelection: @Serializable(with = Pos.ContainerSelectionEnum.Serializer::class) EnumWrapper<Pos.ContainerSelectionEnum>? = null,
    val contraAccount: ModelReference? = null,
    val coupled: Boolean? = null,
    val customerDisplayConfiguration: ModelReference? = null,
    val defaultCustomerGroup: ModelReference? = null,
    val defaultPaymentMethod: ModelReference? = null,
    val deviceConfigurationVariableValues: Set<DeviceConfigurationVariableValue>? = null,
    val deviceInformation: DeviceInformation? = null,
    val entryGate: ModelReference? = null,
    val externalReceipt: Boolean? = null,
    val fiscalServiceType: @Serializable(with = Pos.FiscalServiceTypeEnum.Serializer::class) EnumWrapper<Pos.FiscalServiceTypeEnum>? = null,
    val fiscalUnit: ModelReference? = null,
    val fiscalUnitPreConfiguration: FiscalUnitPreConfiguration? = null,
    override val id: @Serializable(with = UUIDSerializer::class) UUID? = null,
    val language: ModelReference? = null,
    val lastReceiptNumber: String? = null,
    val lastZCount: Long? = null,
    val layoutConfiguration: ModelReference? = null,
    override val name: String? = null,
    override val number: String? = null,
    val organizationalUnit: ModelReference? = null,
    val posProfile: ModelReference? = null,
    val printFooterLines: Map<String, String>? = null,
    val printHeaderLines: Map<String, String>? = null,
    val receiptInfoTexts: List<ModelReference>? = null,
    val receiptNumberPrefix: String? = null,
    val revenueAccount: ModelReference? = null,
    override val revision: Long? = null,
    val scoConfiguration: ModelReference? = null,
    val tableOverview: ModelReference? = null,
    val tipAccount: ModelReference? = null,
    val type: @Serializable(with = Pos.TypeEnum.Serializer::class) EnumWrapper<Pos.TypeEnum>? = null,
    val useAlternativeSector: Boolean? = null,
    val warehouse: ModelReference? = null,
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
        DE_TSE_FISKALY, DE_TSE_SWISSBIT, EFSTA, RETAILFORCE, NONE;

        object Serializer : KSerializer<EnumWrapper<FiscalServiceTypeEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, FiscalServiceTypeEnum::class)
    }
}
