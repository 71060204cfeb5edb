/*
 * A suspending callback that is given a POS id and that cash drawer's new state.
 */
package net.selsania.korona.pos.next.core.data.models.listener

import java.util.UUID
import net.selsania.korona.pos.next.print.next.models.cashdrawer.CashDrawerState

interface CashDrawerStateListener : Listener {
    suspend fun onStateChange(posId: UUID, state: CashDrawerState)
}
