/*
 * Adds Compose modifier helpers for keyboard Enter handling and for scrolling. The scroll helpers
 * read IsDesktop.current.value at composition to pick a branch: on desktop they also install a
 * pointer drag detector that launches a MainScope coroutine calling scrollBy with the negated drag
 * delta. Otherwise they apply only the standard scroll modifier, or nothing in the lazy case.
 */
package net.selsania.korona.pos.next.shared.components

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import net.selsania.korona.pos.next.shared.theme.IsDesktop

/**
 * Runs block once when main or numeric keypad Enter goes down; returning true consumes its down
 * and up events so parent handlers don't also get them.
 */
fun Modifier.onEnter(block: () -> Unit): Modifier {
    return onKeyEvent { event ->
        val shouldSubmit = event.key == Key.Enter || event.key == Key.NumPadEnter
        if (shouldSubmit) {
            if (event.type == KeyEventType.KeyDown) block()
            true
        } else false
    }
}

// On desktop, dragging with the pointer scrolls the content as well.
@Composable
fun Modifier.horizontalDragScroll(scrollState: ScrollState): Modifier = if (IsDesktop.current.value) {
    this
        .horizontalScroll(scrollState)
        .pointerInput(Unit) {
            detectDragGestures { _, dragAmount ->
                MainScope().launch {
                    // The sign is flipped so content follows the pointer: a 10 px drag to the
                    // right gives dragAmount.x = 10, and scrollBy(-10) moves the scroll position
                    // 10 px back toward the start.
                    scrollState.scrollBy(-dragAmount.x)
                }
            }
        }
} else {
    this.horizontalScroll(scrollState)
}

@Composable
fun Modifier.verticalDragScroll(scrollState: ScrollState): Modifier = if (IsDesktop.current.value) {
    this
        .verticalScroll(scrollState)
        .pointerInput(Unit) {
            detectDragGestures { _, dragAmount ->
                MainScope().launch {
                    scrollState.scrollBy(-dragAmount.y)
                }
            }
        }
} else {
    this.verticalScroll(scrollState)
}

@Composable
fun Modifier.verticalDragScrollLazy(scrollState: LazyListState): Modifier = if (IsDesktop.current.value) {
    this
        .pointerInput(Unit) {
            detectDragGestures { _, dragAmount ->
                MainScope().launch {
                    scrollState.scrollBy(-dragAmount.y)
                }
            }
        }
} else {
    // Off desktop the modifier is returned unchanged.
    this
}
