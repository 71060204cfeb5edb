package net.selsania.korona.pos.next.sco

import androidx.compose.ui.input.key.KeyEvent

/**
 * KeyboardHandlerAdapter wraps a key event handler that returns a boolean into a
 * (KeyEvent) -> Unit function, discarding the handler's result.
 *
 * @property keyboardKeyEventHandler A function that handles key events and returns a boolean
 * to indicate whether the event was processed.
 */
internal class KeyboardHandlerAdapter(private val keyboardKeyEventHandler: (KeyEvent) -> Boolean) : (KeyEvent) -> Unit {
    override fun invoke(keyEvent: KeyEvent) {
        // The handled flag is discarded, so callers cannot tell whether the event was consumed.
        keyboardKeyEventHandler(keyEvent)
    }
}
