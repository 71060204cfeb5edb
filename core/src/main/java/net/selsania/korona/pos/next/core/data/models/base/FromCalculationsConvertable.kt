/*
 * One-way conversion of a calculations value B into the model A.
 */
package net.selsania.korona.pos.next.core.data.models.base

import net.selsania.korona.pos.next.core.PosNext

interface FromCalculationsConvertable<A, B> {
    fun fromCalculations(
        input: B,
        posNext: PosNext,
    ): A
}
