// Stand-in for Validity of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

@Serializable
data class Validity(
    val daily: DayTimePeriod? = null,
    val daysOfMonth: Set<Int>? = null,
    val daysOfWeek: Set<@Serializable(with = Validity.DaysOfWeekEnum.Serializer::class) EnumWrapper<Validity.DaysOfWeekEnum>>? = null,
    val total: TotalPeriod? = null,
) {
    @Serializable
    enum class DaysOfWeekEnum {
        FRIDAY, MONDAY, SATURDAY, SUNDAY, THURSDAY, TUESDAY, WEDNESDAY;

        object Serializer : KSerializer<EnumWrapper<DaysOfWeekEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, DaysOfWeekEnum::class)
    }
}
