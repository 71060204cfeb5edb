package net.selsania.korona.pos.next.shared.components.dialogs

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

@Composable
fun ResetDialog(
  confirmDialog: ConfirmDialog,
  onConfirmRequest: () -> Unit,
  onDismissRequest: () -> Unit,
  onReset: suspend () -> Unit,
) {
  // Runs the reset first and confirms only once it has finished.
  val onConfirm: () -> Unit = remember(onReset, onConfirmRequest) {
    {
      // Each tap starts a new scope that is not tied to composition, so the reset keeps running
      // after the dialog leaves.
      MainScope().launch {
        onReset()
        // Skipped if onReset throws.
        onConfirmRequest()
      }
    }
  }
  val onDismiss: () -> Unit = remember(onDismissRequest) {
    {
      onDismissRequest()
    }
  }

  ConfirmDialog(confirmDialog, onConfirm, onDismiss)
}
