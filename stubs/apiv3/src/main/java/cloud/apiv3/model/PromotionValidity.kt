// Stand-in for PromotionValidity of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

@Serializable
data class PromotionValidity(
    @property:Deprecated("USED PromotionValidity.dateInterval", level = DeprecationLevel.ERROR) val dateInterval: LocalDateInterval? = null,
    @property:Deprecated("USED PromotionValidity.daysOfMonth", level = DeprecationLevel.ERROR) val daysOfMonth: Set<Int>? = null,
    @property:Deprecated("USED PromotionValidity.organizationalUnits", level = DeprecationLevel.ERROR) val organizationalUnits: List<ModelReference>? = null,
    @property:Deprecated("USED PromotionValidity.timeOfDayInterval", level = DeprecationLevel.ERROR) val timeOfDayInterval: LocalTimeInterval? = null,
    @property:Deprecated("USED PromotionValidity.daysOfWeek", level = DeprecationLevel.ERROR) val daysOfWeek: List<@Serializable(with = PromotionValidity.DaysOfWeekEnum.Serializer::class) EnumWrapper<PromotionValidity.DaysOfWeekEnum>>? = null,
    @property:Deprecated("USED PromotionValidity.orgSelectionMode", level = DeprecationLevel.ERROR) val orgSelectionMode: @Serializable(with = PromotionValidity.OrgSelectionModeEnum.Serializer::class) EnumWrapper<PromotionValidity.OrgSelectionModeEnum>? = null,
    @property:Deprecated("USED PromotionValidity.posTypes", level = DeprecationLevel.ERROR) val posTypes: List<@Serializable(with = PromotionValidity.PosTypesEnum.Serializer::class) EnumWrapper<PromotionValidity.PosTypesEnum>>? = null,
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
