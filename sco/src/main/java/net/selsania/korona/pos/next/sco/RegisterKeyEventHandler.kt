/*
 * Appends the key event handler that keyEventHandler builds for scoUI to the shared handler list.
 */
package net.selsania.korona.pos.next.sco

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.KeyEvent
import net.selsania.korona.pos.next.scoClient.ScoUI
import net.selsania.korona.pos.next.scoClient.utils.keyEventHandler

fun registerKeyEventHandler(
    keyEventHandlers: MutableState<List<(KeyEvent) -> Boolean>>,
    scoUI: ScoUI,
) {
    // Assigns a new list so the state records the change; each call adds another handler, even a
    // duplicate.
    keyEventHandlers.value = keyEventHandlers.value + keyEventHandler(scoUI)
}
