/*
 * Forwards every cash-drawer state change to two listeners in turn, so one registration slot can
 * serve several CashDrawerStateListeners.
 */
package net.selsania.korona.pos.next.core.utils

import java.util.UUID

import net.selsania.korona.pos.next.core.data.models.listener.CashDrawerStateListener
import net.selsania.korona.pos.next.core.data.models.listener.Listener
import net.selsania.korona.pos.next.print.next.models.cashdrawer.CashDrawerState

/**
 * Internal class to chain two [CashDrawerStateListener]s together.
 */
internal class ChainedCashDrawerStateListener(
    private val previousListener: Listener?,
    private val listener: Listener,
) : CashDrawerStateListener {
    /**
     * The previous listener runs first. If it throws, the exception propagates and the second
     * listener is never called.
     */
    override suspend fun onStateChange(posId: UUID, state: CashDrawerState) {
        (previousListener as CashDrawerStateListener).onStateChange(posId, state)

        (listener as CashDrawerStateListener).onStateChange(posId, state)
    }
}
