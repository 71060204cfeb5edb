// Stand-in for FiscalUnitStateUsageLevelValue of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.Serializable

@Serializable
data class FiscalUnitStateUsageLevelValue(
    val value: Long? = null,
    val limit: Long? = null,
)
