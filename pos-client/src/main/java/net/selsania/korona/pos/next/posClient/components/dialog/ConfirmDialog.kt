/*
 * Describes a confirmation prompt by title and message. resetPosTemplate builds a hidden reset-POS
 * prompt from localized strings, so it must be called from a composable.
 */
package net.selsania.korona.pos.next.posClient.components.dialog

import androidx.compose.runtime.Composable

import cafe.adriel.lyricist.LocalStrings


data class ConfirmDialog(
    val state: Boolean = false,
    val title: String = "",
    val message: String = "",
) {
    companion object {
        @Composable
        fun resetPosTemplate() = ConfirmDialog(
            state = false,
            title = LocalStrings.current.confirm,
            message = LocalStrings.current.confirmResetPos
        )
    }
}
