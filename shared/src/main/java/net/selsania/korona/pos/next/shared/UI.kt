/*
 * Declares shared UI state: the on-screen keyboard visibility flag and the view currently shown.
 */
package net.selsania.korona.pos.next.shared

import androidx.compose.runtime.MutableState
import net.selsania.korona.pos.next.shared.views.View

interface UI {
    val showOsk: MutableState<Boolean>
    val currentView: MutableState<out View>
}
