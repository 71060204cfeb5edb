/*
 * A KeyEvent predicate that returns false for every event.
 */
package net.selsania.korona.pos.next.posClient

import androidx.compose.ui.input.key.KeyEvent

internal object AppKeyEventFilter : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean =
        false
}
