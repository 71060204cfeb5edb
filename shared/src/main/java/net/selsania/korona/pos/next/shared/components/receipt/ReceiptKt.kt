/*
 * Suspends while animating the given scroll state to its maximum offset, the bottom.
 */
package net.selsania.korona.pos.next.shared.components.receipt

import androidx.compose.foundation.ScrollState

private suspend fun scrollToBottom(scrollState: ScrollState) {
    scrollState.animateScrollTo(scrollState.maxValue)
}
