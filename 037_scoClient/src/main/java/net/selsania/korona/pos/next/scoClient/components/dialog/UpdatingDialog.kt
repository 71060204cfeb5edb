package net.selsania.korona.pos.next.scoClient.components.dialog

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf

/**
 * copy() shares this progress state object, so later updates reach every copy.
 */
data class UpdatingDialog(
    val state: Boolean = false,
    val progress: MutableState<Float> = mutableFloatStateOf(0f)
)
