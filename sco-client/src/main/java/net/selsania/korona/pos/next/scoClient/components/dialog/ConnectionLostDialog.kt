/*
 * Shows a blocking dialog while the self-checkout client is connecting, has lost its connection or
 * is waiting for coupling, driven by the ConnectionLostDialog value held in scoUI. The composable
 * draws nothing unless that value's state flag is true. The icon and title pick between the
 * no-connection and connecting wording from initialConnection and couplingPending, and the body
 * text depends only on couplingPending. A reset button can open PosResetDialog through a locally
 * remembered confirm state, with storageDir and onDismissRequest passed straight through.
 */
package net.selsania.korona.pos.next.scoClient.components.dialog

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
import net.selsania.korona.pos.next.scoClient.ScoUI
import net.selsania.korona.pos.next.scoClient.store.ScoStore
import net.selsania.korona.pos.next.scoClient.views.CurrentView
import net.selsania.korona.pos.next.shared.components.NoOsk

@Composable
fun ConnectionLostDialog(
    scoUI: ScoUI,
    scoStore: ScoStore,
    storageDir: String,
    onDismissRequest: () -> Unit,
) {
    // Each field is read from the current value, so replacing the ConnectionLostDialog in scoUI
    // with a copy redraws or hides the whole dialog.
    if (scoUI.connectionLostDialog.value.state) {
        NoOsk()
        // The empty onDismissRequest means taps outside the dialog do not close it; it goes away
        // only when the state flag in scoUI turns false.
        AlertDialog(
            onDismissRequest = {},
            icon = {
                Icon(
                    if (!scoUI.connectionLostDialog.value.initialConnection && !scoUI.connectionLostDialog.value.couplingPending) {
                        // SignalWifiBad appears only after a connection has existed and no
                        // coupling is pending; for example, initialConnection true with
                        // couplingPending false gives Lan and the connecting title.
                        Icons.Default.SignalWifiBad
                    } else {
                        Icons.Default.Lan
                    },
                    contentDescription = "Lock"
                )
            },
            title = {
                Text(
                    text = if (!scoUI.connectionLostDialog.value.initialConnection && !scoUI.connectionLostDialog.value.couplingPending) {
                        LocalStrings.current.noConnection
                    } else {
                        LocalStrings.current.connecting
                    }
                )
            },
            text = {
                Box {
                    Column {
                        Row(
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Once coupling is no longer pending, this always reads
                            // establishingConnection, even when the title says there is no
                            // connection.
                            Text(
                                scoUI.connectionLostDialog.value.let { dialog ->
                                    if (dialog.couplingPending) {
                                        LocalStrings.current.couplingPendingMessage
                                    } else {
                                        LocalStrings.current.establishingConnection
                                    }
                                },
                                modifier = Modifier.fillMaxWidth(),
                                textAlign = TextAlign.Center
                            )
                        }
                        Row(
                            verticalAlignment = Alignment.Top
                        ) {
                            // No progress value is passed, so the bar runs indeterminately for as
                            // long as the dialog is shown.
                            LinearProgressIndicator(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(top = 8.dp),
                                color = MaterialTheme.colorScheme.primary
                            )
                        }
                    }
                }
            },
            confirmButton = {
            },
            dismissButton = {
                if (!scoUI.connectionLostDialog.value.couplingPending) {
                    // While coupling is pending, the reset button never shows. Otherwise it needs
                    // the INIT or ATTENDANT view, or an initial connection; for example, another
                    // view with initialConnection false gives no button.
                    if (setOf(
                            CurrentView.INIT,
                            CurrentView.ATTENDANT
                        ).contains(
                            scoUI.currentView.value
                        ) || scoUI.connectionLostDialog.value.initialConnection
                    ) {
                        // The template is rebuilt on each recomposition, but remember keeps only
                        // the first one, so later clicks change the remembered copy.
                        val confirmDialogInit = ConfirmDialog.resetPosTemplate()
                        var confirmDialog by remember { mutableStateOf(confirmDialogInit) }
                        // PosResetDialog's last lambda hides the confirm dialog again by storing a
                        // copy with a false state.
                        PosResetDialog(
                            confirmDialog,
                            null,
                            scoUI,
                            scoStore,
                            storageDir,
                            onDismissRequest,
                        ) { confirmDialog = confirmDialog.copy(state = mutableStateOf(false)) }
                        // Assigning a new copy to the remembered variable is what triggers
                        // recomposition; changing the old state object in place would not reassign
                        // confirmDialog.
                        TextButton(
                            onClick = { confirmDialog = confirmDialog.copy(state = mutableStateOf(true)) }
                        ) {
                            Text(LocalStrings.current.resetPos)
                        }
                    }
                }
            },
        )
    }
}

/**
 * The defaults describe a hidden dialog during the first connection, so the first time it is shown
 * it uses the Lan icon and the connecting title.
 */
data class ConnectionLostDialog(
    val state: Boolean = false,
    val initialConnection: Boolean = true,
    val couplingPending: Boolean = false
)
