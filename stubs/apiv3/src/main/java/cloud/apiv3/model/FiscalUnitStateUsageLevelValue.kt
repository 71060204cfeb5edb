// Stand-in for FiscalUnitStateUsageLevelValue of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.Serializable

@Serializable
data class FiscalUnitStateUsageLevelValue(
    @property:Deprecated("USED FiscalUnitStateUsageLevelValue.value", level = DeprecationLevel.ERROR) val value: Long? = null,
    @property:Deprecated("USED FiscalUnitStateUsageLevelValue.limit", level = DeprecationLevel.ERROR) val limit: Long? = null,
)
