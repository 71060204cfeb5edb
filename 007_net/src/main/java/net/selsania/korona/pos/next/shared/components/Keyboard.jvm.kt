package net.selsania.korona.pos.next.shared.components

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import kotlin.jvm.internal.Ref

fun platformClickHandler(
    latestPress: Ref.ObjectRef<PressInteraction.Press>,
    interactionSource: MutableInteractionSource
): PointerInputEventHandler = PointerInputEventHandler {
    // Only completed taps emit a press. tryEmit does not suspend and its result is ignored, so a
    // rejected press is dropped.
    detectTapGestures(
        onTap = { offset ->
            latestPress.element = PressInteraction.Press(offset)
            interactionSource.tryEmit(latestPress.element)
        }
    )
}
