// Stand-in for Validity of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

@Serializable
data class Validity(
    @property:Deprecated("USED Validity.daily", level = DeprecationLevel.ERROR) val daily: DayTimePeriod? = null,
    @property:Deprecated("USED Validity.daysOfMonth", level = DeprecationLevel.ERROR) val daysOfMonth: Set<Int>? = null,
    @property:Deprecated("USED Validity.daysOfWeek", level = DeprecationLevel.ERROR) val daysOfWeek: Set<@Serializable(with = Validity.DaysOfWeekEnum.Serializer::class) EnumWrapper<Validity.DaysOfWeekEnum>>? = null,
    @property:Deprecated("USED Validity.total", level = DeprecationLevel.ERROR) val total: TotalPeriod? = null,
) {
    @Serializable
    enum class DaysOfWeekEnum {
        FRIDAY, MONDAY, SATURDAY, SUNDAY, THURSDAY, TUESDAY, WEDNESDAY;

        object Serializer : KSerializer<EnumWrapper<DaysOfWeekEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, DaysOfWeekEnum::class)
    }
}
