/*
 * Converts a model into the printer form T using PosNext.
 */
package net.selsania.korona.pos.next.core.data.models.base

import net.selsania.korona.pos.next.core.PosNext

interface ToPrinterConvertable<T> {
    fun toPrinter(
        posNext: PosNext,
    ): T
}
