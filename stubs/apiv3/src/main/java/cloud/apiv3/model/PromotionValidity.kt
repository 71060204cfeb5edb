// Stand-in for PromotionValidity of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

@Serializable
data class PromotionValidity(
    val dateInterval: LocalDateInterval? = null,
    val daysOfMonth: Set<Int>? = null,
    val organizationalUnits: List<ModelReference>? = null,
    val timeOfDayInterval: LocalTimeInterval? = null,
    val daysOfWeek: List<@Serializable(with = PromotionValidity.DaysOfWeekEnum.Serializer::class) EnumWrapper<PromotionValidity.DaysOfWeekEnum>>? = null,
    val orgSelectionMode: @Serializable(with = PromotionValidity.OrgSelectionModeEnum.Serializer::class) EnumWrapper<PromotionValidity.OrgSelectionModeEnum>? = null,
    val posTypes: List<@Serializable(with = PromotionValidity.PosTypesEnum.Serializer::class) EnumWrapper<PromotionValidity.PosTypesEnum>>? = null,
) {
    @Serializable
    enum class DaysOfWeekEnum {
        FRIDAY, MONDAY, SATURDAY, SUNDAY, THURSDAY, TUESDAY, WEDNESDAY;

        object Serializer : KSerializer<EnumWrapper<DaysOfWeekEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, DaysOfWeekEnum::class)
    }

    @Serializable
    enum class OrgSelectionModeEnum {
        EXCLUDE, INCLUDE;

        object Serializer : KSerializer<EnumWrapper<OrgSelectionModeEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, OrgSelectionModeEnum::class)
    }

    @Serializable
    enum class PosTypesEnum {
        EXPRESS, EXTERNAL, EXTERNAL_WEBSHOP, INVOICING, KORONA_POS_NEXT, MISC, SCO, STANDARD, TEMPORARY, WEBSHOP;

        object Serializer : KSerializer<EnumWrapper<PosTypesEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, PosTypesEnum::class)
    }
}
