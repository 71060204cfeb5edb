/*
 * Registers the key handler built by keyEventHandler for scoUI, assigning a new list so Compose
 * sees the change.
 */
package net.selsania.korona.pos.next.scoClient

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.KeyEvent
import net.selsania.korona.pos.next.scoClient.utils.keyEventHandler

internal fun addKeyEventHandler(
    keyEventHandlers: MutableState<List<(KeyEvent) -> Boolean>>,
    scoUI: ScoUI
) {
    keyEventHandlers.value += keyEventHandler(scoUI)
}
