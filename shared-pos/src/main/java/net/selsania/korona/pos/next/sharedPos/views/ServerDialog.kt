/*
 * Carries a server list and a scope for a dialog; show and hide only flip the shared Compose
 * visibility flag.
 */
package net.selsania.korona.pos.next.sharedPos.views

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

data class ServerDialog (
    val servers: List<Server>,
    val scope: CoroutineScope,
    val isShown: MutableState<Boolean>
) {
    fun show() {
        isShown.value = true
    }

    fun hide() {
        isShown.value = false
    }
}
