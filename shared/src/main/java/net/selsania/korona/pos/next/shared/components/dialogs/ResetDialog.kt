package net.selsania.korona.pos.next.shared.components.dialogs

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CancellationException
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
  val resetRunning = remember { AtomicBoolean(false) }
  val onConfirm: () -> Unit = remember(onReset, onConfirmRequest) {
    {
      // Each tap made while no reset is running starts a new scope that is not tied to
      // composition, so the reset keeps running after the dialog leaves.
      if (resetRunning.compareAndSet(false, true)) {
        MainScope().launch {
          try {
            onReset()
            // Skipped if onReset throws.
            onConfirmRequest()
          } catch (e: CancellationException) {
            throw e
          } catch (e: Exception) {
            // The dialog stays open so the reset can be tried again.
          } finally {
            resetRunning.set(false)
          }
        }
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
