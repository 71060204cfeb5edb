/*
 * Holds a span of time as optional counts per unit and converts it field for field to and from the
 * API v3 model of the same name. The instance method hands off to the companion converter, so both
 * directions of the mapping sit in one place.
 */
package net.selsania.korona.pos.next.core.data.models

import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.base.Apiv3Converter
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable

@Serializable
data class TimePeriod(
    val days: Int? = null,
    val hours: Int? = null,
    val minutes: Int? = null,
    val months: Int? = null,
    val seconds: Int? = null,
    val weeks: Int? = null,
    val years: Int? = null,
) : ToApiv3Convertable<cloud.apiv3.model.TimePeriod> {
    override fun toApiv3(): cloud.apiv3.model.TimePeriod =
        Companion.toApiv3(this)

    companion object : Apiv3Converter<TimePeriod, cloud.apiv3.model.TimePeriod> {
        // Each count is copied as is, so a null unit stays null rather than becoming zero.
        override fun fromApiv3(
            input: cloud.apiv3.model.TimePeriod,
            posNext: PosNext,
            useFallback: Boolean
        ): TimePeriod = TimePeriod(
            days = input.days,
            hours = input.hours,
            minutes = input.minutes,
            months = input.months,
            seconds = input.seconds,
            weeks = input.weeks,
            years = input.years
        )

        // The arguments are positional, so their order must match the API constructor's
        // parameters: days, hours, minutes, months, seconds, weeks, years.
        override fun toApiv3(input: TimePeriod): cloud.apiv3.model.TimePeriod =
            cloud.apiv3.model.TimePeriod(
                input.days,
                input.hours,
                input.minutes,
                input.months,
                input.seconds,
                input.weeks,
                input.years
            )
    }
}
