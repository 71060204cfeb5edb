// Stand-in for PriceRuleValidityPeriod of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.Serializable

@Serializable
data class PriceRuleValidityPeriod(
    val dateInterval: LocalDateInterval? = null,
    val repetitionInterval: PriceRuleTimeValidityRepetitionInterval? = null,
    val timeOfDayInterval: LocalTimeInterval? = null,
)
