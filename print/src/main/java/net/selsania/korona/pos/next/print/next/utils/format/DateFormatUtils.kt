/*
 * Formats OffsetDateTime values for the printer with the FreeMarker factories' localized
 * formatters, after shifting them to the JVM default zone.
 */
package net.selsania.korona.pos.next.print.next.utils.format

import java.time.OffsetDateTime
import java.time.ZoneId
import java.util.Locale

fun OffsetDateTime.formatDateTimeForPrinter(locale: String): String {
    val parsedLocale = Locale.forLanguageTag(locale)
    return DateTimeFormatFactory.LocaleSpecificDateTimeFormat(parsedLocale).formatter
        .format(atZoneSameInstant(ZoneId.systemDefault()))
        .normalizeDateTimeFormatting()
}

fun OffsetDateTime.formatDateForPrinter(locale: String): String {
    val parsedLocale = Locale.forLanguageTag(locale)
    return DateFormatFactory.LocaleSpecificDateFormat(parsedLocale).formatter
        .format(atZoneSameInstant(ZoneId.systemDefault()).toLocalDate())
        .normalizeDateTimeFormatting()
}

/**
 * Swaps narrow and regular no-break spaces for plain spaces and drops left-to-right and
 * right-to-left marks, which localized patterns may emit.
 */
fun String.normalizeDateTimeFormatting(): String = replace("\u202f", " ")
    .replace("\u00a0", " ")
    .replace("\u200e", "")
    .replace("\u200f", "")
