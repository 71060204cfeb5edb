/*
 * Formats a LocalDateTime as a zero-padded date and time string whose field order follows the
 * current Lyricist language tag, alongside small string helpers.
 */
package net.selsania.korona.pos.next.scoClient.utils

import androidx.compose.runtime.Composable
import cafe.adriel.lyricist.LocalStrings
import kotlinx.datetime.LocalDateTime

@Composable
fun LocalDateTime.toLocalFormat(displaySeconds: Boolean = false): String {
    // Only "de" gives day.month.year; "en" and every other tag give month/day/year. For example,
    // day 5, month 3, hour 9 and minute 7 become 05.03.<year> 09:07 in German. Seconds are
    // appended only when displaySeconds is true.
    return when (LocalStrings.current.currentLanguageTag) {
    "de" -> "${
                this.dayOfMonth.padZeros()
            }.${
                this.monthNumber.padZeros()
            }.${
                this.year
            } ${
                this.hour.padZeros()
            }:${
                this.minute.padZeros()
            }" + if (displaySeconds) ":${this.second.padZeros()}" else ""

        "en" -> "${
                this.monthNumber.padZeros()
            }/${
                this.dayOfMonth.padZeros()
            }/${
                this.year
            } ${
                this.hour.padZeros()
            }:${
                this.minute.padZeros()
            }" + if (displaySeconds) ":${this.second.padZeros()}" else ""

        else -> "${
                this.monthNumber.padZeros()
            }/${
                this.dayOfMonth.padZeros()
            }/${
                this.year
            } ${
                this.hour.padZeros()
            }:${
                this.minute.padZeros()
            }" + if (displaySeconds) ":${this.second.padZeros()}" else ""
    }
}

/**
 * Pads to at least two characters: 7 becomes "07", 123 stays whole, and -5 is already two
 * characters long, so it stays "-5".
 */
fun Int.padZeros(): String {
    return this.toString().padStart(2, '0')
}

fun String.wrapInParentheses() = "($this)"
