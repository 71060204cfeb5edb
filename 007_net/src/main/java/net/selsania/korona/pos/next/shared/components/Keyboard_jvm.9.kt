package net.selsania.korona.pos.next.shared.components

import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.runtime.remember
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.input.pointer.pointerInput

@OptIn(ExperimentalComposeUiApi::class)
internal actual fun Modifier.onPlatformClick(action: () -> Unit): Modifier = composed {
    // Remembered so indication, hover and press tracking share one source across recompositions.
    val interactionSource = remember { MutableInteractionSource() }

    // Shared by the press tracking below and the release handler, which ends the recorded press.
    var latestPress: PressInteraction.Press? = null

    this.onPointerEvent(PointerEventType.Release) {
        latestPress?.let {
            interactionSource.tryEmit(PressInteraction.Release(it))
        }
        // Runs on every release event, even when no press was recorded.
        action()
    }.indication(interactionSource, LocalIndication.current)
        .hoverable(interactionSource)
        .pointerInput(Unit) {
            // Remembers each press so the release handler above can end it.
            awaitEachGesture {
                // requireUnconsumed = false so the press still shows when another handler has
                // already consumed the down event.
                val down = awaitFirstDown(requireUnconsumed = false)
                val press = PressInteraction.Press(down.position)
                latestPress = press
                interactionSource.tryEmit(press)
            }
        }
}
