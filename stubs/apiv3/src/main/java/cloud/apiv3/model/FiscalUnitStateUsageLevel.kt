// Stand-in for FiscalUnitStateUsageLevel of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.Serializable

@Serializable
data class FiscalUnitStateUsageLevel(
    val createdSignatures: FiscalUnitStateUsageLevelValue? = null,
    val registeredClients: FiscalUnitStateUsageLevelValue? = null,
    val storedBytes: FiscalUnitStateUsageLevelValue? = null,
    val unfinishedTransactions: FiscalUnitStateUsageLevelValue? = null,
)
