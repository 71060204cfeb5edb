/*
 * Keeps an error dialog's visibility and texts in one immutable value and shows it as a Material 3
 * alert while state is true. The composable reads that value from a caller-owned MutableState and
 * hides itself by writing back a copy with state false, so the texts are kept.
 */
package net.selsania.korona.pos.next.shared.components.dialogs

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

data class ErrorDialog(
  val state: Boolean,
  val title: String,
  val message: String,
  val confirmButtonText: String,
)

/**
 * Shown while the state of the held [ErrorDialog] is true; confirming or dismissing hides it.
 */
@Composable
fun ErrorDialog(
  errorDialog: MutableState<ErrorDialog>,
  translations: ErrorDialogTranslations = ErrorDialogTranslations("Warning"),
) {
  val dialog = errorDialog.value
  if (!dialog.state) return
  val close = { errorDialog.value = dialog.copy(state = false) }
  /**
   * An empty title falls back to the translated warning text.
   */
  AlertDialog(
    onDismissRequest = close,
    icon = errorWarningIcon,
    title = { Text(dialog.title.ifEmpty { translations.warning }) },
    text = { Text(dialog.message) },
    confirmButton = { Button(onClick = close) { Text(dialog.confirmButtonText) } },
  )
}
