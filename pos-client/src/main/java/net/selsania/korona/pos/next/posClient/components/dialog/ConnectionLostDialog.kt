/*
 * Shows a blocking connection dialog whenever the PosUI's connectionLostDialog state is true, and
 * hides the on-screen keyboard while it is up. The composable rereads the three flags from
 * posUI.connectionLostDialog on each recomposition, so changing that state is the only way to
 * show, hide or relabel it. initialConnection or couplingPending selects the "connecting" wording
 * and icon, otherwise the "no connection" ones. Unless coupling is pending, it also offers a reset
 * path through PosResetDialog, whose confirmation calls the caller's onDismissRequest.
 */
package net.selsania.korona.pos.next.posClient.components.dialog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lan
import androidx.compose.material.icons.filled.SignalWifiBad
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import cafe.adriel.lyricist.LocalStrings
import net.selsania.korona.pos.next.posClient.PosUI
import net.selsania.korona.pos.next.posClient.store.PosStore
import net.selsania.korona.pos.next.shared.components.NoOsk

data class ConnectionLostDialog(
    val state: Boolean = false,
    val initialConnection: Boolean = true,
    val couplingPending: Boolean = false
)

@Composable
fun ConnectionLostDialog(
	posUI: PosUI,
	posStore: PosStore,
	onDismissRequest: () -> Unit,
) {
	if (posUI.connectionLostDialog.value.state) {
		NoOsk()

		AlertDialog(
			// The dialog cannot be dismissed by clicking outside of it
			onDismissRequest = { },
			confirmButton = { },
			dismissButton = {
				if (!posUI.connectionLostDialog.value.couplingPending) {
					val resetPosTemplate = ConfirmDialog.resetPosTemplate()
					// remember keeps the local copy across recompositions, so the template only
					// seeds the first value and later edits via copy(state = ...) persist.
					var confirmDialog by remember { mutableStateOf(resetPosTemplate) }

					// Because confirmDialog is a delegated state, this remembered lambda still
					// reads and writes the current value; remembering only keeps one stable lambda
					// instance.
					val resetDismiss: () -> Unit = remember { { confirmDialog = confirmDialog.copy(state = false) } }

					// The reset dialog gets the current confirmDialog; confirming forwards to
					// onDismissRequest, so the caller decides what closing after a reset means.
					PosResetDialog(
						confirmDialog = confirmDialog,
						posNextAppApiClient = null,
						posStore = posStore,
						posUI = posUI,
						onDismissRequest = resetDismiss,
						onConfirmRequest = {
						onDismissRequest()
					})

					// Setting state to true on the local copy is what hands PosResetDialog a
					// visible dialog.
					TextButton(
						onClick = {
							confirmDialog = confirmDialog.copy(state = true)
						}
					) { }
				}
			},
			icon = {
				Icon(
					imageVector = if (posUI.connectionLostDialog.value.initialConnection || posUI.connectionLostDialog.value.couplingPending) {
						// For example, initialConnection = false with couplingPending = true still
						// shows this icon, not the Wi-Fi one.
						Icons.Default.Lan
					} else {
						Icons.Default.SignalWifiBad
					},
					contentDescription = "Lock"
				)
			},
			title = {
				Text(text = if (posUI.connectionLostDialog.value.initialConnection || posUI.connectionLostDialog.value.couplingPending) LocalStrings.current.connecting else LocalStrings.current.noConnection)
			},
			text = {
				Box(
					modifier = Modifier,
					contentAlignment = Alignment.TopStart,
				) {
					Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
						Row(
							horizontalArrangement = Arrangement.Start,
							verticalAlignment = Alignment.CenterVertically
						) {
							// The coupling message takes priority; initialConnection alone does
							// not change this text.
							Text(
								text = if (posUI.connectionLostDialog.value.couplingPending) LocalStrings.current.couplingPendingMessage
								else LocalStrings.current.establishingConnection,
								modifier = Modifier.fillMaxWidth(),
								textAlign = TextAlign.Center
							)
						}
						Row(
							horizontalArrangement = Arrangement.Start,
							verticalAlignment = Alignment.Top
						) {
							// No progress value is passed, so the bar runs indeterminately.
							LinearProgressIndicator(
								modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
								color = MaterialTheme.colorScheme.primary
							)
						}
					}
				}
			}
		)
	}
}
