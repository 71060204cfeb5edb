/*
 * Describes when an additional receipt info applies (a daily time window, days of the month,
 * weekdays and a total period) and converts it between the API model and the calculations trigger.
 * fromApiv3 turns missing API collections into empty ones and filters weekdays through
 * knownValues. The calculations form is built only from the API model, so toCalculations always
 * runs toApiv3 first.
 */
package net.selsania.korona.pos.next.core.data.models.additionalInfo

import cloud.apiv3.model.DayTimePeriod
import cloud.apiv3.model.TotalPeriod
import cloud.apiv3.model.Validity
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.calculations.apiv3.receipt.additionalinfo.toCalculations
import net.selsania.korona.pos.calculations.core.receipt.additionalinfo.AdditionalReceiptInfoType
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.base.Apiv3Converter
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable
import net.selsania.korona.pos.next.core.data.models.base.ToCalculationsConvertable
import net.selsania.korona.pos.next.core.utils.extensions.knownValues

@Serializable
data class AdditionalInfoValidity(
    val daily: DayTimePeriod? = null,
    val daysOfMonth: Set<Int> = setOf(),
    val daysOfWeek: List<Validity.DaysOfWeekEnum> = listOf(),
    val total: TotalPeriod? = null,
) :
    ToApiv3Convertable<Validity>,
    ToCalculationsConvertable<AdditionalReceiptInfoType.Trigger.Validity> {
    companion object : Apiv3Converter<AdditionalInfoValidity, Validity> {
        override fun fromApiv3(
            input: Validity,
            posNext: PosNext,
            useFallback: Boolean
        ): AdditionalInfoValidity {
            // Null daysOfMonth or daysOfWeek from the API become empty collections, so the data
            // class never holds null for them.
            return AdditionalInfoValidity(
                input.daily,
                input.daysOfMonth ?: setOf(),
                input.daysOfWeek?.knownValues() ?: listOf(),
                input.total
            )
        }

        override fun toApiv3(input: AdditionalInfoValidity): Validity {
            // Weekdays are collected into a LinkedHashSet, so list order is kept and a weekday
            // listed twice appears once.
            return Validity(
                input.daily,
                input.daysOfMonth,
                // Wrap each weekday enum so the API model can carry it
                input.daysOfWeek.mapTo(LinkedHashSet()) {
                    EnumWrapper(it.name, arrayOf(it), Validity.DaysOfWeekEnum::class)
                },
                input.total
            )
        }
    }

    override fun toApiv3(): Validity {
        return toApiv3(this)
    }

    /**
     * Any change to toApiv3 also changes the calculations trigger, since this goes through it.
     */
    override suspend fun toCalculations(posNext: PosNext): AdditionalReceiptInfoType.Trigger.Validity {
        return this.toApiv3().toCalculations()
    }
}
