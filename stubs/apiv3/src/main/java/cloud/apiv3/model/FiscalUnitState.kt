// Stand-in for FiscalUnitState of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

@Serializable
data class FiscalUnitState(
    @property:Deprecated("USED FiscalUnitState.message", level = DeprecationLevel.ERROR) val message: String? = null,
    @property:Deprecated("USED FiscalUnitState.isError", level = DeprecationLevel.ERROR) val isError: Boolean? = null,
    @property:Deprecated("USED FiscalUnitState.usageLevel", level = DeprecationLevel.ERROR) val usageLevel: FiscalUnitStateUsageLevel? = null,
    @property:Deprecated("USED FiscalUnitState.versionInfo", level = DeprecationLevel.ERROR) val versionInfo: FiscalUnitStateVersionInfo? = null,
    @property:Deprecated("USED FiscalUnitState.workingState", level = DeprecationLevel.ERROR) val workingState: @Serializable(with = FiscalUnitState.WorkingStateEnum.Serializer::class) EnumWrapper<FiscalUnitState.WorkingStateEnum>? = null,
) {
    @Serializable
    enum class WorkingStateEnum {
        DECOMMISSIONED, INITIALIZED, UNINITIALIZED;

        object Serializer : KSerializer<EnumWrapper<WorkingStateEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, WorkingStateEnum::class)
    }
}
