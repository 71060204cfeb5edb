/*
 * Adapts a Boolean key handler to a Unit callback and drops its consumed result.
 */
package net.selsania.korona.pos.next.pos

import androidx.compose.ui.input.key.KeyEvent

internal class KeyEventForwarder(private val keyboardKeyEventHandler: (KeyEvent) -> Boolean) :
    (KeyEvent) -> Unit {
    override fun invoke(event: KeyEvent) {
        keyboardKeyEventHandler(event)
    }
}
