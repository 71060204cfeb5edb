/*
 * Holds the serial-number prompt: whether it is shown, the pending action, and the callback that
 * receives it.
 */
package net.selsania.korona.pos.next.posClient.components.dialog

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Warning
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp
import cafe.adriel.lyricist.LocalStrings
import com.ionspin.kotlin.bignum.decimal.BigDecimal
import net.selsania.korona.pos.next.model.app.message.ActionRequest
import net.selsania.korona.pos.next.model.app.message.AddAccountTransactionAction
import net.selsania.korona.pos.next.model.app.message.AddExternalCouponAction
import net.selsania.korona.pos.next.model.app.message.AddSaleBundleAction
import net.selsania.korona.pos.next.model.app.message.CreateVoucherAction
import net.selsania.korona.pos.next.model.app.message.RedeemVoucherAction
import net.selsania.korona.pos.next.model.app.message.Reference
import net.selsania.korona.pos.next.model.app.message.SetCustomerAction
import net.selsania.korona.pos.next.model.app.message.TopUpVoucherAction
import net.selsania.korona.pos.next.posClient.PosUI
import net.selsania.korona.pos.next.shared.components.NoOsk
import net.selsania.korona.pos.next.shared.components.NumberPad
import net.selsania.korona.pos.next.shared.components.NumberPadType
import net.selsania.korona.pos.next.shared.components.onEnter
import net.selsania.korona.pos.next.shared.theme.IsDesktop

data class SerialNumbersDialog(
    val state: Boolean = false,
    val action: ActionRequest? = null,
    val title: String? = null,
    val inputTitle: String? = null,
    val callBack: ((ActionRequest) -> Unit)? = null,
)

@Composable
fun SerialNumbersDialog(posUI: PosUI, onDismissRequest: () -> Unit) {
    // The remembered text and error flag live inside this branch, so hiding the dialog discards
    // them and reopening starts from empty.
    if (posUI.serialNumbersDialog.value.state) {
        var serialNumber by remember { mutableStateOf("") }
        var isError by remember { mutableStateOf(false) }

        NoOsk()

        AlertDialog(
            onDismissRequest = onDismissRequest,
            confirmButton = {
                TextButton(
                    onClick = {
                        serialNumberConfirm(posUI, serialNumber, { isError = it }, onDismissRequest)
                    },
                    content = {
                        Text(LocalStrings.current.save)
                    },
                )
            },
            icon = {
                Icon(
                    Icons.Default.Warning,
                    contentDescription = LocalStrings.current.warning
                )
            },
            title = {
                Text(
                    text = posUI.serialNumbersDialog.value.title
                        ?: LocalStrings.current.requiresSerialNumber
                )
            },
            text = { 
                val serialNumberTextFieldRequester = remember { FocusRequester() }
            
                Column(modifier = Modifier.height(330.dp)) {
                    Row() {
                        TextField(
                            value = serialNumber,
                            onValueChange = { serialNumber = it.trimIndent() },
        
                            modifier = Modifier.fillMaxWidth()
                                .focusRequester(serialNumberTextFieldRequester)
                                .onEnter {
                                    serialNumberConfirm(
                                        posUI,
                                        serialNumber,
                                        { isError = it },
                                        onDismissRequest
                                    )
                                },
                            singleLine = true,
                            label = {
                                Text(posUI.serialNumbersDialog.value.inputTitle ?: LocalStrings.current.serialNumber)
                            },
                            trailingIcon = {
                                IconButton(onClick = {
                                    serialNumber = ""
                                }) {
                                    Icon(
                                        Icons.Default.Clear,
                                        contentDescription = LocalStrings.current.clear
                                    )
                                }
                            },
                            isError = isError,
                            keyboardActions = KeyboardActions(
                                onDone = {
                                    serialNumberConfirm(
                                        posUI,
                                        serialNumber,
                                        { isError = it },
                                        onDismissRequest
                                    )
                                }
                            ),
                        )
        
                        // Runs once each time the dialog enters composition, putting the cursor in
                        // the field so typed or scanned input lands there without a tap.
                        LaunchedEffect(Unit) {
                            serialNumberTextFieldRequester.requestFocus()
                        }
                    }

                    // The number pad is only shown on desktop
                    if (!IsDesktop.current.value) {
                        return@Column
                    }
        
                    Row() {
                        Column() {
                            NumberPad(
                                NumberPadType.SERIAL_NUMBER,
                                LocalStrings.current.currencyDivider,
                                onEnter = {
                                    serialNumberConfirm(
                                        posUI,
                                        serialNumber,
                                        { isError = it },
                                        onDismissRequest
                                    )
                                },
                            ) {
                                // Number pad keys append to the current text rather than replacing
                                // it.
                                serialNumber += it.trimIndent()
                            }
                        }
                    }
                }
            }
        )
    }
}

/**
 * Called from the save button, Enter, the IME Done action and the number pad submit, so every
 * entry path validates and dispatches identically.
 */
private fun serialNumberConfirm(
    posUI: PosUI,
    serialNumber: String,
    isError: (Boolean) -> Unit,
    onDismissRequest: () -> Unit
) {
    val error = serialNumber.isEmpty()
    // The flag is updated before the early return, so a later non-empty submit clears an error
    // shown by an earlier empty one.
    isError(error)

    // An empty entry never reaches a callback or the websocket, and the dialog stays open.
    if (error) {
        return
    }

    val action = posUI.serialNumbersDialog.value.action

    // Action types not listed here fall through and do nothing, leaving the dialog open.
    when (action) {
        is AddSaleBundleAction -> {
            // Serial numbers accumulate on the action. A null list counts as empty, so ["A"] plus
            // "B" gives ["A", "B"].
            val serialNumbers = action.serialNumbers ?: emptyList()
            val updatedSerialNumbers = serialNumbers.toMutableList().apply {
                serialNumber.let {
                    add(it)
                }
            }

            val addbundleAction = action.copy(
                serialNumbers = updatedSerialNumbers
            )

            // A registered callback takes precedence. The action is handed to it instead of the
            // websocket, and the dialog closes at once.
            posUI.serialNumbersDialog.value.callBack?.let {
                it(addbundleAction)
                onDismissRequest()

                return
            }

            // The dialog closes only in the send completion. With no websocket nothing is sent and
            // the dialog stays open.
            posUI.posWebsocket.value?.send(addbundleAction) {
                onDismissRequest()
            }
        }

        is AddAccountTransactionAction -> {
            val serialNumbers = action.serialNumbers ?: emptyList()
            val updatedSerialNumbers = serialNumbers.toMutableList().apply {
                serialNumber.let {
                    add(it)
                }
            }

            val addAccountTransactionAction = action.copy(
                serialNumbers = updatedSerialNumbers
            )

            posUI.serialNumbersDialog.value.callBack?.let {
                it(addAccountTransactionAction)
                onDismissRequest()

                return
            }

            posUI.posWebsocket.value?.send(addAccountTransactionAction) {
                onDismissRequest()
            }
        }

        is TopUpVoucherAction -> {
            // Voucher actions are not sent from here. A new action with a zero amount is built
            // around the entered number and passed to the amount dialog. Fields of the incoming
            // action are not carried over.
            posUI.amountDialog.value =
                AmountDialog(true, TopUpVoucherAction("internal", Reference.Number(serialNumber), BigDecimal.ZERO), true)
            onDismissRequest()
        }

        is RedeemVoucherAction -> {
            posUI.amountDialog.value =
                AmountDialog(true, RedeemVoucherAction("internal", Reference.Number(serialNumber), BigDecimal.ZERO), true)
            onDismissRequest()
        }

        is CreateVoucherAction -> {
            posUI.amountDialog.value =
                AmountDialog(true, CreateVoucherAction("internal", Reference.Number(serialNumber), BigDecimal.ZERO), true)
            onDismissRequest()
        }

        is SetCustomerAction -> {
            // Only the reference is replaced with the entered number, and the other customer
            // action fields are kept.
            posUI.posWebsocket.value?.send(
                action.copy(customerReference = Reference.Number(serialNumber))
            ) {
                onDismissRequest()
            }
        }
        
        is AddExternalCouponAction -> {
            // The entered text becomes the coupon code as is.
            posUI.posWebsocket.value?.send(
                action.copy(externalCouponNumber = serialNumber)
            ) {
                onDismissRequest()
            }
        }

        else -> Unit
    }
}
