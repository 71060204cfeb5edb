/*
 * Supplies FreeMarker with a date-and-time format in the requested locale's medium localized
 * style; the date conversion and output cleanup come from CustomDateTimeFormat.
 */
package net.selsania.korona.pos.next.print.next.utils.format

import freemarker.core.Environment
import freemarker.core.TemplateDateFormat
import freemarker.core.TemplateDateFormatFactory
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale
import java.util.TimeZone

class DateTimeFormatFactory : TemplateDateFormatFactory() {
    /**
     * Returns null without a locale; the timeZone argument is not passed on, so the time shown is
     * in the JVM default zone.
     */
    override fun get(
        params: String?,
        dateType: Int,
        locale: Locale?,
        timeZone: TimeZone?,
       zoneLessInput: Boolean,
        env: Environment?
    ): TemplateDateFormat? =
         locale?.let { net.selsania.korona.pos.next.print.next.utils.format.DateTimeFormatFactory.LocaleSpecificDateTimeFormat(it) }

    /**
     * Also built directly by formatDateTimeForPrinter, outside any template.
     */
    class LocaleSpecificDateTimeFormat(private val locale: Locale) : CustomDateTimeFormat() {
        override val formatter: DateTimeFormatter =
            DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM).withLocale(locale)

        override fun getDescription(): String = "Locale specific date time format for '$locale'"

        override fun isLocaleBound(): Boolean = true

        override fun isTimeZoneBound(): Boolean = true
    }
}
