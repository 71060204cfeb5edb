/*
 * Key handler that ignores every event, returning false so the event counts as unhandled.
 */
package net.selsania.korona.pos.next.scoClient

import androidx.compose.ui.input.key.KeyEvent

internal class AppKeyEventNoOp : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        return false
    }
}
