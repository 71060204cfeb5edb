/*
 * Helpers that format dates by locale with zero-padded fields, and format decimals from their
 * plain string using a caller-chosen separator.
 */
package net.selsania.korona.pos.next.shared.utils

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import kotlinx.datetime.LocalDateTime

/**
 * Only "de" gives day.month.year, and every other locale gives month/day/year. The time is
 * appended only when displayTime is true.
 */
fun LocalDateTime.toLocalFormat(locale: String, displayTime: Boolean = true, displaySeconds: Boolean = false): String {
    return when (locale) {
        "de" -> {
            "${dayOfMonth.padZeros()}.${monthNumber.padZeros()}.${year}" + if (displayTime) {
                " ${hour.padZeros()}:${minute.padZeros()}" + if (displaySeconds) ":${second.padZeros()}" else ""
            } else {
                ""
            }
        }

        else -> {
            "${monthNumber.padZeros()}/${dayOfMonth.padZeros()}/${year}" + if (displayTime) {
                " ${hour.padZeros()}:${minute.padZeros()}" + if (displaySeconds) ":${second.padZeros()}" else ""
            } else {
                ""
            }
        }
    }
}

fun Int.padZeros(): String {
    return this.toString().padStart(2, '0')
}

/**
 * The fraction is padded to two digits and then dropped if it is 00. With ",", 3 gives "3" and 2.5
 * gives "2,50".
 */
fun BigDecimal.formatQuantity(currencyDivider: String): String {
    val plainString = this.toPlainString()
    val priceStr = if (plainString.contains(".")) plainString else "$plainString.00"
    var decimal = priceStr.substringAfter(".")

    if (decimal.length == 1) {
        decimal = "${decimal}0"
    }

    var formatted = "${priceStr.substringBefore(".")}${currencyDivider}${decimal}"
    if (formatted.endsWith("${currencyDivider}00")) {
        formatted = formatted.removeSuffix("${currencyDivider}00")
    }

    return formatted
}

/**
 * Unlike formatQuantity, this always keeps two fraction digits and adds the symbol after a space,
 * so 3 gives "3,00 €".
 */
fun BigDecimal.formatPrice(symbol: String, currencyDivider: String): String {
    val plainString = this.toPlainString()
    val priceStr = if (plainString.contains(".")) plainString else "$plainString.00"
    var decimal = priceStr.substringAfter(".")

    if (decimal.length == 1) {
        decimal = "${decimal}0"
    }

    return "${priceStr.substringBefore(".")}${currencyDivider}${decimal} $symbol"
}
