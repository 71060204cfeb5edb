/*
 * Turns a ConfirmDialog value into a confirm-or-cancel alert: the data class carries the texts and
 * a shared Boolean state, and the composable draws the alert only while that state is true. The
 * composable never writes the state, so the callers' callbacks must set it to false to close the
 * dialog.
 */
package net.selsania.korona.pos.next.shared.components.dialogs

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * Copies made with copy() share one state holder unless a new one is passed.
 */
data class ConfirmDialog(
  val state: MutableState<Boolean> = mutableStateOf(false),
  val title: String = "",
  val message: String = "",
  val confirmButtonText: String = "OK",
  val dismissButtonText: String = "Cancel",
  val warning: String = "Warning",
)

/**
 * Shown while the state of [confirmDialog] is true; the callers' callbacks close it.
 */
@Composable
fun ConfirmDialog(
  confirmDialog: ConfirmDialog,
  onConfirmRequest: () -> Unit,
  onDismissRequest: () -> Unit,
) {
  /**
   * Reading the state here makes this composable recompose when it changes, so setting it to true
   * from elsewhere shows the alert.
   */
  if (!confirmDialog.state.value) return
  /**
   * A tap outside the alert and the dismiss button both call onDismissRequest, so callers handle
   * both the same way.
   */
  AlertDialog(
    onDismissRequest = onDismissRequest,
    icon = warningIcon,
    title = { Text(confirmDialog.title) },
    text = {
      Column {
        Text(confirmDialog.message)
        // The warning is always drawn below the message in the theme's error colour.
        Text(confirmDialog.warning, color = MaterialTheme.colorScheme.error)
      }
    },
    confirmButton = { Button(onClick = onConfirmRequest) { Text(confirmDialog.confirmButtonText) } },
    dismissButton = { TextButton(onClick = onDismissRequest) { Text(confirmDialog.dismissButtonText) } },
  )
}
