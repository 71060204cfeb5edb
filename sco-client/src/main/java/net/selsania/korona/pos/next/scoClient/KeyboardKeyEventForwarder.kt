/*
 * Wraps a Boolean key handler as a Unit callback, calling it and dropping its handled result.
 */
package net.selsania.korona.pos.next.scoClient

import androidx.compose.ui.input.key.KeyEvent

internal class KeyboardKeyEventForwarder(private val keyboardKeyEventHandler: (KeyEvent) -> Boolean) :
    ((KeyEvent) -> Unit) {
    override fun invoke(event: KeyEvent) {
        keyboardKeyEventHandler.invoke(event)
    }
}
