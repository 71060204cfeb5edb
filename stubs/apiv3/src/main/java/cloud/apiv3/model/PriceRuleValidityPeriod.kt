// Stand-in for PriceRuleValidityPeriod of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.Serializable

@Serializable
data class PriceRuleValidityPeriod(
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val dateInterval: Unk? = null,
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val repetitionInterval: Unk? = null,
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val timeOfDayInterval: Unk? = null,
)
