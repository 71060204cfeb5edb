/*
 * Suspending conversion to a calculations value; it may return null.
 */
package net.selsania.korona.pos.next.core.data.models.base

import net.selsania.korona.pos.next.core.PosNext

interface ToCalculationsConvertable<T> {
    suspend fun toCalculations(
        posNext: PosNext,
    ): T?
}
