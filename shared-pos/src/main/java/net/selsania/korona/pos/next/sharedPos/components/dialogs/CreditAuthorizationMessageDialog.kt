/*
 * Shows a dialog with payment-terminal message lines over an indeterminate progress bar, and lets
 * the cashier ask the terminal to abort. The caller owns a MutableState holding a
 * CreditAuthorizationMessageDialog: storing a value with state true shows it with those lines, and
 * storing one with state false hides it. The cancel button sends an ABORT_CURRENT_PROCESS action
 * through the app API client on an IO coroutine. It then hides itself until the dialog is shown
 * again. Closing the dialog is always left to whoever writes the state, so the abort request alone
 * does not close it.
 */
package net.selsania.korona.pos.next.sharedPos.components.dialogs

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CreditCard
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
import net.selsania.korona.pos.next.api.client.app.model.PaymentTerminalActionSchema
import net.selsania.korona.pos.next.shared.components.NoOsk

/**
 * Whole value kept in the caller's MutableState, so an update means assigning a new instance. An
 * empty messageLines list renders only the progress bar.
 */
data class CreditAuthorizationMessageDialog(
    val state: Boolean = false,
    val messageLines: List<String> = listOf()
)


@Composable
fun CreditAuthorizationMessageDialog(
    creditAuthorizationMessageDialog: MutableState<CreditAuthorizationMessageDialog>,
    posNextAppApiClient: MutableState<PosNextAppApiClient?>,
    translations: CreditAuthorizationMessageDialogTranslations,
) {

    /**
     * Hides the cancel button after one press, so each showing sends at most one abort request.
     */
    var abortRequested by remember { mutableStateOf<Boolean>(false) }

    // Re-enable the cancel button whenever the dialog is shown again
    LaunchedEffect(creditAuthorizationMessageDialog.value.state) {
        // A false state sets the flag to true, and each switch back to true clears it. This is why
        // the button returns for the next transaction.
        abortRequested = !creditAuthorizationMessageDialog.value.state
    }

    if(creditAuthorizationMessageDialog.value.state) {

        NoOsk()

        // The empty dismiss handler keeps outside taps and back from closing the dialog; only a
        // state change removes it.
        AlertDialog(
            onDismissRequest = { },
            confirmButton = {
                if(!abortRequested) {
                    // The click only fires the request and does not wait for or check the
                    // response.
                    TextButton(
                        onClick = {
                            CoroutineScope(Dispatchers.IO).launch {
                                // The scope is created per click and is not tied to the
                                // composition, so the request still runs if the dialog closes
                                // meanwhile. If the client or its service is null, nothing is
                                // sent, but the button still disappears.
                                posNextAppApiClient.value?.service?.postUtilPaymentTerminalAction(
                                    PaymentTerminalActionSchema(
                                        action = PaymentTerminalActionSchema.ActionEnum.ABORT_CURRENT_PROCESS
                                    )
                                )
                            }
                            abortRequested = true
                        }
                    ) {
                        Text(translations.cancel)
                    }
                }
            },
            icon = {
                Icon(
                    imageVector = Icons.Default.CreditCard,
                    contentDescription = translations.creditCardTerminalMessage,
                )
            },
            title = { Text(translations.paymentTerminalMessage) },
            text = {
                Box {
                    Column {
                        // Each line gets its own full-width, centred row, in list order.
                        creditAuthorizationMessageDialog.value.messageLines.forEach { item ->
                            Row(
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text(
                                    modifier = Modifier.fillMaxWidth(),
                                    textAlign = TextAlign.Center,
                                    text = item,
                                )
                            }
                        }
                        // With no progress value given, the Material3 bar animates indeterminately
                        // for as long as the dialog is up.
                        Row() { LinearProgressIndicator(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(top = 8.dp),
                            color = MaterialTheme.colorScheme.primary,
                        ) }
                    }
                }
            },
        )
    }
}
