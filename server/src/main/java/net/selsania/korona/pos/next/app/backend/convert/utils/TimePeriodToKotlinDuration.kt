/*
 * Converts an API TimePeriod of optional days, hours, minutes and seconds into a Kotlin Duration,
 * counting each missing field as zero.
 */
package net.selsania.korona.pos.next.app.backend.convert.utils

import cloud.apiv3.model.TimePeriod
import java.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Adds the parts in a java.time.Duration, then rebuilds it from whole seconds plus nanoseconds;
 * for example, 1 day and 2 hours gives 93600 seconds.
 */
fun TimePeriod.toKotlinDuration() =
	(Duration.ZERO
		.plusDays(this.days?.toLong() ?: 0)
		.plusHours(this.hours?.toLong() ?: 0)
		.plusMinutes(this.minutes?.toLong() ?: 0)
		.plusSeconds(this.seconds?.toLong() ?: 0)
		.let { duration ->
			duration.seconds.toDuration(DurationUnit.SECONDS) +
				duration.nano.toDuration(DurationUnit.NANOSECONDS)
		})
