package net.selsania.korona.pos.next.sharedPos.views.posTransaction

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Only state is mutable; title and message are fixed at construction.
 */
data class ProcessingDialog(
    var state: Boolean,
    val title: String = "",
    val message: String = ""
)

/**
 * Shown while the state of the held [ProcessingDialog] is true. It has no button and can't be
 * dismissed: the running action hides it by replacing the value when it ends.
 */
@Composable
fun ProcessingDialog(processingDialog: MutableState<ProcessingDialog>) {
    val dialog = processingDialog.value
    if (!dialog.state) return
    AlertDialog(
        onDismissRequest = {},
        confirmButton = {},
        icon = { Icon(imageVector = Icons.Default.Sync, contentDescription = null) },
        title = { Text(dialog.title) },
        text = { Text(dialog.message) },
    )
}
