/*
 * Adapts a Boolean-returning key handler to a Unit callback by calling it and dropping the Boolean
 * it returns.
 */
package net.selsania.korona.pos.next.posClient

import androidx.compose.ui.input.key.KeyEvent

internal class KeyboardKeyEventAdapter(private val keyboardKeyEventHandler: (KeyEvent) -> Boolean) :
    (KeyEvent) -> Unit {
    override fun invoke(keyEvent: KeyEvent) {
        keyboardKeyEventHandler(keyEvent)
    }
}
