/*
 * A single-method callback, which can be written as a lambda, that returns the profile for a POS
 * id, or null.
 */
package net.selsania.korona.pos.next.core.data.models.listener

import java.util.UUID
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.pos.PosProfile

fun interface ActivePosProfileListener : Listener {
    fun getActivePosProfile(
        posId: UUID,
        posNext: PosNext,
    ): PosProfile?
}
