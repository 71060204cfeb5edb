package net.selsania.korona.pos.next.pos

import androidx.compose.ui.input.key.KeyEvent

// Lets every key event pass through unconsumed
internal object AppKeyEventFilter : (KeyEvent) -> Boolean {
    /**
     * Called for each key event; the result never depends on the event.
     */
    override fun invoke(event: KeyEvent): Boolean {
        return false
    }
}
