/*
 * Base for FreeMarker date formats that subclasses finish by supplying a java.time formatter;
 * dates are rendered in the JVM default zone and cleaned of special spaces.
 */
package net.selsania.korona.pos.next.print.next.utils.format

import freemarker.core.TemplateDateFormat
import freemarker.template.TemplateDateModel
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Date

/**
 * FreeMarker date format backed by a java.time [DateTimeFormatter].
 */
abstract class CustomDateTimeFormat : TemplateDateFormat() {
    abstract val formatter: DateTimeFormatter
    /**
     * A null model yields null rather than an exception.
     */
    override fun formatToPlainText(dateModel: TemplateDateModel?): String? =
        dateModel?.let { formatter.format(it.asDate.toInstant().atZone(ZoneId.systemDefault())).normalizeDateTimeFormatting() }

    override fun parse(dateString: String?, dateType: Int): Date? =
        dateString?.let { Date.from(Instant.from(formatter.parse(it))) }
}
