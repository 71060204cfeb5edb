/*
 * Shows a blocking payment terminal dialog while the shared dialog state's flag is true, listing
 * its message lines above an indeterminate progress bar. The dialog state and API client arrive as
 * MutableState holders from the caller, so only the caller's change to that state opens or closes
 * the dialog. A local abortRequested flag controls the one cancel button: tapping it launches the
 * terminal abort on the IO dispatcher and hides the button until the dialog is shown again.
 */
package net.selsania.korona.pos.next.sharedPos.components.dialogs

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.selsania.korona.pos.next.api.client.app.client.PosNextAppApiClient
import net.selsania.korona.pos.next.shared.components.NoOsk

@Composable
fun CreditAuthorizationMessageDialog(
    creditAuthorizationMessageDialog: MutableState<CreditAuthorizationMessageDialog>,
    posNextAppApiClient: MutableState<PosNextAppApiClient>,
    creditAuthorizationMessageDialogTranslations: CreditAuthorizationMessageDialogTranslations
) {
    // Kept across recompositions; true means an abort was already sent, so the cancel button stays
    // hidden.
    var abortRequested by remember {
        mutableStateOf(false)
    }

    // Re-enable the cancel button whenever the dialog is shown again
    LaunchedEffect(creditAuthorizationMessageDialog.value.state) {
        // Example: when the state goes from false to true, this becomes false, so a new dialog
        // shows the cancel button even if the previous one was aborted.
        abortRequested = !creditAuthorizationMessageDialog.value.state
    }

    if (creditAuthorizationMessageDialog.value.state) {
        NoOsk()
        // The empty dismiss handler ignores back presses and outside taps, so the dialog stays
        // open until the caller clears the state.
        AlertDialog(
            onDismissRequest = { },
            confirmButton = {
                if (!abortRequested) {
                    // The click starts the abort in a new CoroutineScope that is not tied to this
                    // composition, so the abort keeps running if the dialog closes. The button
                    // hides at once, without waiting for the abort to finish.
                    TextButton(
                        onClick = {
                            CoroutineScope(Dispatchers.IO).launch {
                                abortPaymentTerminal(posNextAppApiClient)
                            }
                            abortRequested = true
                        }
                    ) {
                        Text(creditAuthorizationMessageDialogTranslations.cancel)
                    }
                }
            },
            icon = {
                Icon(Icons.Filled.Info, contentDescription = null)
            },
            title = {
                Text(creditAuthorizationMessageDialogTranslations.paymentTerminalMessage)
            },
            text = {
                Box {
                    Column(
                    ) {
                        // Each message line gets its own centered row; an empty list leaves only
                        // the progress bar.
                        for (messageLine in creditAuthorizationMessageDialog.value.messageLines) {
                            Row(
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text(
                                    text = messageLine,
                                    modifier = Modifier.fillMaxWidth(),
                                    textAlign = TextAlign.Center
                                )
                            }
                        }
                        Row(
                            verticalAlignment = Alignment.Top
                        ) {
                            // No progress value is passed, so the indicator is indeterminate and
                            // keeps animating while the dialog is shown.
                            LinearProgressIndicator(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(top = 8.dp),
                                color = MaterialTheme.colorScheme.primary
                            )
                        }
                    }
                }
            }
        )
    }
}
