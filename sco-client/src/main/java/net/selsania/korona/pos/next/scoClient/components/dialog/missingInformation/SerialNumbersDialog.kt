/*
 * Shows a modal dialog that asks for a serial number and, on confirm, puts it into the pending
 * action held in the shared dialog state. The composable reads ScoUI.serialNumbersDialog to decide
 * whether to show itself and which labels to use. All four confirm paths (OK button, Enter key,
 * keyboard Done and the desktop number pad) call serialNumberConfirm. That function passes the
 * updated action to a callback, sends it over the websocket, or opens the amount dialog for
 * voucher actions, and closes this dialog through onDismissRequest.
 */
package net.selsania.korona.pos.next.scoClient.components.dialog.missingInformation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp

import cafe.adriel.lyricist.LocalStrings

import com.ionspin.kotlin.bignum.decimal.BigDecimal

import net.selsania.korona.pos.next.model.app.message.AddAccountTransactionAction
import net.selsania.korona.pos.next.model.app.message.AddExternalCouponAction
import net.selsania.korona.pos.next.model.app.message.AddSaleBundleAction
import net.selsania.korona.pos.next.model.app.message.CreateVoucherAction
import net.selsania.korona.pos.next.model.app.message.RedeemVoucherAction
import net.selsania.korona.pos.next.model.app.message.Reference
import net.selsania.korona.pos.next.model.app.message.SetCustomerAction
import net.selsania.korona.pos.next.model.app.message.TopUpVoucherAction
import net.selsania.korona.pos.next.scoClient.ScoUI
import net.selsania.korona.pos.next.shared.components.NoOsk
import net.selsania.korona.pos.next.shared.components.NumberPad
import net.selsania.korona.pos.next.shared.components.NumberPadType
import net.selsania.korona.pos.next.shared.components.onEnter
import net.selsania.korona.pos.next.shared.theme.IsDesktop
import net.selsania.korona.pos.next.model.app.message.ActionRequest

@Composable
fun SerialNumbersDialog(
    scoUI: ScoUI,
    onDismissRequest: () -> Unit
) {
    // The dialog is composed only while state is true. serialNumber and isError are held with
    // remember inside this branch, so they are dropped when the dialog leaves composition and
    // start empty and without error the next time it opens.
    if(scoUI.serialNumbersDialog.value.state) {
        var serialNumber by remember {
            mutableStateOf("")
        }
        var isError by remember { mutableStateOf(false) }
        NoOsk()
        AlertDialog(
            onDismissRequest = onDismissRequest,
            confirmButton = {
                TextButton(
                    onClick = {
                        serialNumberConfirm(
                            scoUI = scoUI,
                            serialNumber = serialNumber,
                            isError = { isError = it },
                            onDismissRequest = onDismissRequest
                        )
                    }
                ) {
                    Text(LocalStrings.current.ok)
                }
            },
            icon = {
                Icon(
                    imageVector = Icons.Default.Info,
                    contentDescription = null
                )
            },
            title = {
                Text(
                    text = scoUI.serialNumbersDialog.value.title ?: LocalStrings.current.requiresSerialNumber
                )
            },
            text = {
                val focusRequester = remember { FocusRequester() }
                Column(
                    modifier = Modifier.height(330.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Row {
                        // onValueChange runs the text through trimIndent. For single-line input
                        // this strips the leading whitespace, so " 12" becomes "12". A value of
                        // only spaces becomes empty, which serialNumberConfirm then flags as an
                        // error.
                        TextField(
                            value = serialNumber,
                            onValueChange = {
                                serialNumber = it.trimIndent()
                            },
                            modifier = Modifier
                                .fillMaxWidth()
                                .focusRequester(focusRequester)
                                .onEnter {
                                    // The Enter handler is one of four entry points that share the
                                    // same confirm logic, so a change to validation only needs to
                                    // be made in serialNumberConfirm.
                                    serialNumberConfirm(
                                        scoUI = scoUI,
                                        serialNumber = serialNumber,
                                        isError = { isError = it },
                                        onDismissRequest = onDismissRequest
                                    )
                                },
                            label = {
                                Text(
                                    text = scoUI.serialNumbersDialog.value.inputTitle ?: LocalStrings.current.serialNumber
                                )
                            },
                            trailingIcon = {
                                IconButton(
                                    onClick = { serialNumber = "" }
                                ) {
                                    Icon(
                                        imageVector = Icons.Default.Clear,
                                        contentDescription = null
                                    )
                                }
                            },
                            isError = isError,
                            keyboardActions = KeyboardActions(
                                onDone = {
                                    serialNumberConfirm(
                                        scoUI = scoUI,
                                        serialNumber = serialNumber,
                                        isError = { isError = it },
                                        onDismissRequest = onDismissRequest
                                    )
                                }
                            ),
                            singleLine = true
                        )
                        // LaunchedEffect(Unit) runs once each time this content enters
                        // composition. It runs after the focusRequester modifier has been
                        // attached, so the field gets focus as soon as the dialog appears.
                        LaunchedEffect(Unit) {
                            focusRequester.requestFocus()
                        }
                    }
                    // The on-screen number pad is shown only when IsDesktop.current.value is true;
                    // otherwise input comes only through the text field.
                    if(IsDesktop.current.value) {
                        Row {
                            Column {
                                // Unlike the text field, which replaces the whole value, the pad's
                                // onInput appends each trimmed chunk to the current text.
                                NumberPad(
                                    type = NumberPadType.SERIAL_NUMBER,
                                    currencyDivider = LocalStrings.current.currencyDivider,
                                    onEnter = {
                                        serialNumberConfirm(
                                            scoUI = scoUI,
                                            serialNumber = serialNumber,
                                            isError = { isError = it },
                                            onDismissRequest = onDismissRequest
                                        )
                                    },
                                    onInput = {
                                        serialNumber += it.trimIndent()
                                    }
                                )
                            }
                        }
                    }
                }
            }
        )
    }
}

/**
 * Validates the entered serial number and routes it according to the concrete type of the pending
 * action. Errors are reported through the isError setter, and success is reported by calling
 * onDismissRequest, either directly or as the trailing lambda given to the websocket send.
 */
private fun serialNumberConfirm(
    scoUI: ScoUI,
    serialNumber: String,
    isError: (Boolean) -> Unit,
    onDismissRequest: () -> Unit
) {
    // The error flag is updated before any branching. Empty input sets it to true and nothing else
    // happens, so the dialog stays open. Non-empty input clears any earlier error.
    isError(serialNumber.isEmpty())
    if(serialNumber.isNotEmpty()) {
        // If no action is pending, confirming does nothing and the dialog stays open. The else
        // branch below does the same for action types that are not listed.
        scoUI.serialNumbersDialog.value.action?.let {
            when (it) {
                is AddSaleBundleAction -> {
                    // The existing list is copied before the serial number is added, so the
                    // original action is not changed. For example, ["A1"] plus "B2" gives
                    // ["A1","B2"], and a null list gives ["B2"].
                    val newSerialNumbers = (it.serialNumbers ?: emptyList()).toMutableList()
                    newSerialNumbers.add(serialNumber)
                    val action = it.copy(
                        serialNumbers = newSerialNumbers
                    )
                    // A callback, when present, takes the place of the websocket. The return
                    // leaves the function right after dismissal, so the let never yields a value.
                    // The elvis branch therefore sends over the websocket only when callBack is
                    // null. If the websocket is also null, nothing is sent and the dialog stays
                    // open.
                    scoUI.serialNumbersDialog.value.callBack?.let { callBack ->
                        callBack(action)
                        onDismissRequest()
                        return
                    } ?: scoUI.posNextWebsocket.value?.send(action) {
                        onDismissRequest()
                    }
                }

                is AddAccountTransactionAction -> {
                    // Same handling as the bundle branch: the serial number is added to a copied
                    // list, and the callback takes priority over the websocket.
                    val newSerialNumbers = (it.serialNumbers ?: emptyList()).toMutableList()
                    newSerialNumbers.add(serialNumber)
                    val action = it.copy(
                        serialNumbers = newSerialNumbers
                    )
                    scoUI.serialNumbersDialog.value.callBack?.let { callBack ->
                        callBack(action)
                        onDismissRequest()
                        return
                    } ?: scoUI.posNextWebsocket.value?.send(action) {
                        onDismissRequest()
                    }
                }

                is TopUpVoucherAction -> {
                    // The voucher branches do not reuse the incoming action's fields. Each builds
                    // a new action of the same type with "internal", the serial number as a
                    // Reference.Number and a zero amount, then opens the amount dialog to collect
                    // the amount.
                    scoUI.amountDialog.value = AmountDialog(
                        state = true,
                        action = TopUpVoucherAction(
                            "internal",
                            Reference.Number(serialNumber),
                            BigDecimal.ZERO
                        ),
                    )
                    // This dialog closes right after handing off to the amount dialog, without
                    // waiting for any send.
                    onDismissRequest()
                }

                is RedeemVoucherAction -> {
                    scoUI.amountDialog.value = AmountDialog(
                        state = true,
                        action = RedeemVoucherAction(
                            "internal",
                            Reference.Number(serialNumber),
                            BigDecimal.ZERO
                        ),
                    )
                    onDismissRequest()
                }

                is CreateVoucherAction -> {
                    scoUI.amountDialog.value = AmountDialog(
                        state = true,
                        action = CreateVoucherAction(
                            "internal",
                            Reference.Number(serialNumber),
                            BigDecimal.ZERO
                        ),
                    )
                    onDismissRequest()
                }

                is SetCustomerAction -> {
                    // The serial number becomes the customer reference. This branch does not check
                    // callBack, so a configured callback is ignored and the copy always goes to
                    // the websocket.
                    scoUI.posNextWebsocket.value?.send(
                        it.copy(
                            customerReference = Reference.Number(
                                number = serialNumber
                            )
                        )
                    ) {
                        onDismissRequest()
                    }
                }

                is AddExternalCouponAction -> {
                    // The serial number is stored as the external coupon number and sent over the
                    // websocket. As with customers, no callback is consulted.
                    scoUI.posNextWebsocket.value?.send(
                        it.copy(
                            externalCouponNumber = serialNumber
                        )
                    ) {
                        onDismissRequest()
                    }
                }

                else -> {}
            }
        }
    }
}

/**
 * Shared state record that drives the dialog. state controls visibility. title and inputTitle fall
 * back to localized strings when null. callBack, when set, receives the updated bundle and account
 * transaction actions instead of the websocket.
 */
data class SerialNumbersDialog(
    val state: Boolean = false,
    val action: ActionRequest? = null,
    val title: String? = null,
    val inputTitle: String? = null,
    val callBack: ((ActionRequest) -> Unit)? = null
)
