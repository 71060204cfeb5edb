package net.selsania.korona.pos.next.scoClient.components.dialog

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import cafe.adriel.lyricist.LocalStrings
import net.selsania.korona.pos.next.scoClient.translations.Translations

data class ConfirmDialog(
    val state: MutableState<Boolean> = mutableStateOf(false),
    val title: String = "",
    val message: String = ""
) {
    companion object {
        /**
         * Must run inside composition. The cast throws ClassCastException unless LocalStrings
         * provides Translations. Each call returns a new hidden state.
         */
        @Composable
        fun resetPosTemplate(): ConfirmDialog {
            return ConfirmDialog(
                state = mutableStateOf(false),
                title = (LocalStrings.current as Translations).confirm,
                message = (LocalStrings.current as Translations).confirmResetPos
            )
        }
    }
}
