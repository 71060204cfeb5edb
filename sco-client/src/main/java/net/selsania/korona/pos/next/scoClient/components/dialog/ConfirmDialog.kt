/*
 * Holds a confirm dialog's visibility flag, title and message, and resetPosTemplate fills these
 * from the localized strings for the POS reset prompt. Callers show or hide the dialog by copying
 * it with a fresh MutableState.
 */
package net.selsania.korona.pos.next.scoClient.components.dialog

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import cafe.adriel.lyricist.LocalStrings

data class ConfirmDialog(
    val state: MutableState<Boolean> = mutableStateOf(false),
    val title: String = "",
    val message: String = ""
) {
    companion object {
        /**
         * Must run inside composition. Each call returns a new hidden state.
         */
        @Composable
        fun resetPosTemplate(): ConfirmDialog {
            // The title and message use the language that is active when this runs in composition.
            return ConfirmDialog(
                state = mutableStateOf(false),
                title = LocalStrings.current.confirm,
                message = LocalStrings.current.confirmResetPos
            )
        }
    }
}
