// Stand-in for PriceRuleValidityPeriod of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.Serializable

@Serializable
data class PriceRuleValidityPeriod(
    @property:Deprecated("USED PriceRuleValidityPeriod.dateInterval", level = DeprecationLevel.ERROR) val dateInterval: LocalDateInterval? = null,
    @property:Deprecated("USED PriceRuleValidityPeriod.repetitionInterval", level = DeprecationLevel.ERROR) val repetitionInterval: PriceRuleTimeValidityRepetitionInterval? = null,
    @property:Deprecated("USED PriceRuleValidityPeriod.timeOfDayInterval", level = DeprecationLevel.ERROR) val timeOfDayInterval: LocalTimeInterval? = null,
)
