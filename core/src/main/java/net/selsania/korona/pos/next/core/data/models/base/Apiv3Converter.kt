/*
 * Two-way converter between internal model INT and API v3 type EXT.
 */
package net.selsania.korona.pos.next.core.data.models.base

import net.selsania.korona.pos.next.core.PosNext

interface Apiv3Converter<INT, EXT> {
    fun fromApiv3(
        input: EXT,
        posNext: PosNext,
        useFallback: Boolean = false,
    ): INT

    fun toApiv3(input: INT): EXT
}
