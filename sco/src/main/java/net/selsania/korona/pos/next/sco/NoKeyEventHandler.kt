package net.selsania.korona.pos.next.sco

import androidx.compose.ui.input.key.KeyEvent

/**
 * NoKeyEventHandler is a utility object implementing the (KeyEvent) -> Boolean function type.
 * It provides a default implementation that consistently returns false, indicating
 * that no key event has been handled. This can serve as a placeholder or fallback
 * handler in scenarios where actual key event handling is not applicable or needed.
 */
internal object NoKeyEventHandler : (KeyEvent) -> Boolean {
    /**
     * Returning false leaves every event unconsumed, so it keeps propagating to other handlers.
     */
    override fun invoke(keyEvent: KeyEvent): Boolean {
        return false
    }
}
