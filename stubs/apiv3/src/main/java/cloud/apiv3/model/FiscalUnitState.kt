// Stand-in for FiscalUnitState of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

@Serializable
data class FiscalUnitState(
    val message: String? = null,
    val isError: Boolean? = null,
    val usageLevel: FiscalUnitStateUsageLevel? = null,
    val versionInfo: FiscalUnitStateVersionInfo? = null,
    val workingState: @Serializable(with = FiscalUnitState.WorkingStateEnum.Serializer::class) EnumWrapper<FiscalUnitState.WorkingStateEnum>? = null,
    val miscellaneousInformation: Map<String, String>? = null,
) {
    @Serializable
    enum class WorkingStateEnum {
        DECOMMISSIONED, INITIALIZED, UNINITIALIZED;

        object Serializer : KSerializer<EnumWrapper<WorkingStateEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, WorkingStateEnum::class)
    }
}
