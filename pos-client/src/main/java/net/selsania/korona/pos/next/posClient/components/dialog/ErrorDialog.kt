/*
 * Holds an error title and message and displays them in an alert while state is true. Tapping
 * outside and pressing OK both call onDismiss, so clearing the state is left to the caller.
 */
package net.selsania.korona.pos.next.posClient.components.dialog

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import cafe.adriel.lyricist.LocalStrings
import net.selsania.korona.pos.next.posClient.PosUI

data class ErrorDialog(
    val state: Boolean = false,
    val title: String = "",
    val message: String = ""
)

/**
 * Shows the PosUI's error dialog while its state is true.
 */
@Composable
fun ErrorDialog(posUI: PosUI, onDismiss: () -> Unit) {
    /**
     * Read once so the state check, title and message all come from the same value.
     */
    val dialog = posUI.errorDialog.value
    if (dialog.state) {
        AlertDialog(
            onDismissRequest = onDismiss,
            confirmButton = { TextButton(onClick = onDismiss) { Text(LocalStrings.current.ok) } },
            title = { Text(dialog.title) },
            text = { Text(dialog.message) },
        )
    }
}
