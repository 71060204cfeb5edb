/*
 * One-way conversion from the API v3 type B to the model A.
 */
package net.selsania.korona.pos.next.core.data.models.base

import net.selsania.korona.pos.next.core.PosNext

interface FromApiv3Convertable<A, B> {
    fun fromApiv3(
        input: B,
        posNext: PosNext,
        useFallback: Boolean,
    ): A
}
