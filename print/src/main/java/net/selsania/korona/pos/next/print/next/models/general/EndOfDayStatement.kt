/*
 * Carries the data of one end-of-day statement as a PrintObject, with cashier and cash drawer
 * fields defaulting to "<all>" and counts to zero.
 */
package net.selsania.korona.pos.next.print.next.models.general

import net.selsania.korona.pos.next.print.next.models.endofday.EndOfDaySummary

/**
 * Every field has a default, so the statement can be built with no arguments.
 */
data class EndOfDayStatement(
    val posName: String = "",
    val posNumber: String = "",
    val cashierName: String = "<all>",
    val cashierNumber: String = "<all>",
    val cashDrawerName: String = "<all>",
    val finishTime: String = "",
    val number: String = "",
    val receiptCount: Int = 0,
    val zcountFrom: Int = 0,
    val zcountTo: Int = 0,
    val summary: EndOfDaySummary = EndOfDaySummary(),
) : PrintObject
