/*
 * Keeps a count, in snapshot state, of the NoOsk composables currently in composition; isEffective
 * is true while at least one remains.
 */
package net.selsania.korona.pos.next.shared.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue

object NoOskCompositionElementDetector {
    private var count by mutableIntStateOf(0)

    val isEffective: Boolean
        get() = count > 0

    internal fun incrementDialogCount() {
        count += 1
    }

    internal fun decrementDialogCount() {
        // The clamp keeps the count at zero on extra decrements instead of letting it go negative.
        count = (count - 1).coerceAtLeast(0)
    }
}
