/*
 * Supplies FreeMarker with a date-only format in the requested locale's medium localized style,
 * which does the rendering through its java.time formatter.
 */
package net.selsania.korona.pos.next.print.next.utils.format

import freemarker.core.Environment
import freemarker.core.TemplateDateFormat
import freemarker.core.TemplateDateFormatFactory
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale
import java.util.TimeZone

class DateFormatFactory : TemplateDateFormatFactory() {
    /**
     * Returns null without a locale; params, dateType and timeZone are ignored, since rendering
     * uses the JVM default zone.
     */
    override fun get(
        params: String?,
        dateType: Int,
        locale: Locale?,
        timeZone: TimeZone?,
        zonelessInput: Boolean,
        env: Environment?
    ): TemplateDateFormat? =
        locale?.let { LocaleSpecificDateFormat(it) }
    /**
     * Also built directly by formatDateForPrinter, outside FreeMarker.
     */
    class LocaleSpecificDateFormat(private val locale: Locale) : CustomDateTimeFormat() {

        override val formatter: DateTimeFormatter =
            DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).withLocale(locale)

        override fun getDescription(): String = "Locale specific date format for '$locale'"

        override fun isLocaleBound(): Boolean = true

        override fun isTimeZoneBound(): Boolean = true
    }
}
