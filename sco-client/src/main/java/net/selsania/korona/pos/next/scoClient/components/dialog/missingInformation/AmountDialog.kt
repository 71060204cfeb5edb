/*
 * Shows a modal dialog that asks for an amount and applies it to a pending action stored in
 * scoUI.amountDialog. The composable holds the typed text and an error flag, and every confirm
 * path (button, Enter key, keyboard Done, desktop number pad) sends the current text to
 * amountConfirm. amountConfirm parses the text, sets the error flag, copies the stored action with
 * the parsed value, and then either hands it to the configured callback or sends it over the
 * websocket. The dialog is dismissed only after one of these succeeds.
 */
package net.selsania.korona.pos.next.scoClient.components.dialog.missingInformation

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.IconButton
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
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.ionspin.kotlin.bignum.decimal.toBigDecimal

import cafe.adriel.lyricist.LocalStrings

import net.selsania.korona.pos.next.model.app.message.AddAccountTransactionAction
import net.selsania.korona.pos.next.model.app.message.AddSaleBundleAction
import net.selsania.korona.pos.next.model.app.message.CreateVoucherAction
import net.selsania.korona.pos.next.model.app.message.ManualDiscount
import net.selsania.korona.pos.next.model.app.message.ModifyPosTransactionAction
import net.selsania.korona.pos.next.model.app.message.RedeemVoucherAction
import net.selsania.korona.pos.next.model.app.message.TopUpVoucherAction
import net.selsania.korona.pos.next.scoClient.ScoUI
import net.selsania.korona.pos.next.shared.components.NoOsk
import net.selsania.korona.pos.next.shared.components.NumberPad
import net.selsania.korona.pos.next.shared.components.NumberPadType
import net.selsania.korona.pos.next.shared.components.onEnter
import net.selsania.korona.pos.next.shared.theme.IsDesktop
import net.selsania.korona.pos.next.model.app.message.ActionRequest

@Composable
fun AmountDialog(
    scoUI: ScoUI,
    onDismissRequest: () -> Unit,
) {
    // Everything below is composed only while state is true. Because amount and isError are
    // remembered inside this branch, they are dropped when the dialog hides, so each reopening
    // starts with an empty field and no error.
    if (scoUI.amountDialog.value.state) {
        // The amount is kept as raw text so that partial input such as "3," is accepted while
        // typing. Parsing happens only on confirm.
        var amount by remember { mutableStateOf("") }
        var isError by remember { mutableStateOf(false) }
        NoOsk()
        AlertDialog(
            onDismissRequest = onDismissRequest,
            confirmButton = {
                TextButton(onClick = {
                    amountConfirm(
                        scoUI = scoUI,
                        amount = amount,
                        isError = { isError = it },
                        onDismissRequest = onDismissRequest
                    )
                }) {}
            },
            icon = {},
            title = {},
            text = {
                val focusRequester = remember { FocusRequester() }
                Column(Modifier.height(330.dp)) {
                    Row {
                        TextField(value = amount,
                            onValueChange = {
                                // only digits and decimal separators, plus a minus sign when negative amounts are allowed
                                val regex =
                                    if (scoUI.amountDialog.value.onlyPositiveAmount) {
                                        "^[0-9,.]*$"
                                    } else {
                                        "^[0-9,.-]*$"
                                    }
                                if (it.matches(Regex(regex))) {
                                    // An edit that fails the regex is ignored and the previous
                                    // text stays. The regex does not limit how many separators or
                                    // minus signs appear or where they go, so text like "1.2.3" or
                                    // "5-" is accepted here and is only rejected when
                                    // amountConfirm parses it.
                                    amount =
                                        it.trimIndent()
                                }
                            },
                            modifier = Modifier
                                .fillMaxWidth()
                                .focusRequester(focusRequester)
                                .onEnter {
                                    // This path, the confirm button, keyboard Done and the number
                                    // pad's enter all call amountConfirm with the same current
                                    // text, so they behave identically.
                                    amountConfirm(
                                        scoUI = scoUI,
                                        amount = amount,
                                        isError = { isError = it },
                                        onDismissRequest = onDismissRequest
                                    )
                                },
                            label = {},
                            isError = isError,
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                            keyboardActions = KeyboardActions(onDone = {
                                amountConfirm(
                                    scoUI = scoUI,
                                    amount = amount,
                                    isError = { isError = it },
                                    onDismissRequest = onDismissRequest
                                )
                            }),
                            singleLine = true,
                            trailingIcon = {
                                IconButton(onClick = {
                                    amount = ""
                                }) {}
                            })
                        // The effect is keyed on Unit, so it runs once when this content enters
                        // composition. Effects run after composition, so the focusRequester
                        // modifier is already attached when focus is requested.
                        LaunchedEffect(Unit) {
                            focusRequester.requestFocus()
                        }
                    }
                    // The number pad is shown only on desktop. Pad input is appended directly to
                    // amount and does not pass through the regex in onValueChange. The pad type
                    // chosen below follows the same onlyPositiveAmount flag.
                    if (IsDesktop.current.value) {
                        Row {
                            Column {
                                val type = if (scoUI.amountDialog.value.onlyPositiveAmount) {
                                    NumberPadType.AMOUNT_POSITIVE
                                } else {
                                    NumberPadType.AMOUNT
                                }
                                NumberPad(type = type,
                                    currencyDivider = LocalStrings.current.currencyDivider,
                                    onEnter = {
                                        amountConfirm(
                                            scoUI = scoUI,
                                            amount = amount,
                                            isError = { isError = it },
                                            onDismissRequest = onDismissRequest
                                        )
                                    },
                                    onInput = {
                                        amount += it.trimIndent()
                                    })
                            }
                        }

                    }
                }
            })
    }
}

/**
 * The parsed amount reaches the caller only indirectly: through isError, through the action handed
 * to the callback or websocket, and through onDismissRequest once that hand-off completes.
 */
private fun amountConfirm(
    scoUI: ScoUI,
    amount: String,
    isError: (Boolean) -> Unit,
    onDismissRequest: () -> Unit
) {
    val _amount = try {
        // Commas are turned into dots before parsing, so "12,50" becomes 12.50. Any text that
        // toBigDecimal rejects throws, and the catch turns that into null.
        amount.replace(",", ".").toBigDecimal()
    } catch (e: Exception) {
        null
    }
    // The error flag is reset on every confirm, so a successful parse clears an earlier error. On
    // a parse failure nothing else happens and the dialog stays open.
    isError(_amount == null)
    _amount?.let {
        // If no action is stored, a valid amount still clears the error, but nothing is sent and
        // the dialog is not dismissed.
        scoUI.amountDialog.value.action?.let { action ->
            when (action) {
                is AddSaleBundleAction -> {
                    // For a bundle, the value goes into price rather than an amount field.
                    val pricedAction = action.copy(price = _amount)
                    // A configured callback takes priority over the websocket. It receives the
                    // priced action, the dialog closes at once, and the return skips the websocket
                    // send.
                    scoUI.amountDialog.value.callBack?.let {
                        it(pricedAction)
                        onDismissRequest()
                        return
                    }
                    // Dismissal is passed as the trailing lambda of send, so the dialog closes
                    // only when send invokes it. If the websocket is null, nothing is sent and the
                    // dialog stays open.
                    scoUI.posNextWebsocket.value?.send(pricedAction) {
                        onDismissRequest()
                    }
                }

                is AddAccountTransactionAction -> {
                    // The account, top-up, redeem and create voucher branches all follow the same
                    // pattern: copy the amount into the action, send it, and dismiss in the send
                    // lambda. Unlike bundles, these branches ignore callBack.
                    scoUI.posNextWebsocket.value?.send(action.copy(amount = _amount)) {
                        onDismissRequest()
                    }
                }

                is TopUpVoucherAction -> {
                    scoUI.posNextWebsocket.value?.send(action.copy(amount = _amount)) {
                        onDismissRequest()
                    }
                }

                is RedeemVoucherAction -> {
                    scoUI.posNextWebsocket.value?.send(action.copy(amount = _amount)) {
                        onDismissRequest()
                    }
                }

                is CreateVoucherAction -> {
                    scoUI.posNextWebsocket.value?.send(action.copy(amount = _amount)) {
                        onDismissRequest()
                    }
                }

                is ModifyPosTransactionAction -> {
                    // Every existing manual discount receives the entered value as its operand and
                    // the fixed label. If manualDiscounts is null, it stays null. Action types not
                    // matched by any branch are ignored, and the dialog stays open.
                    scoUI.posNextWebsocket.value?.send(action.copy(
                        manualDiscounts = action.manualDiscounts?.map {
                            it.copy(operand = _amount, label = "Manual discount")
                        })) {
                        onDismissRequest()
                    }
                }

                else -> {}
            }
        }
    }
}

/**
 * Holds the dialog configuration. state shows or hides the dialog. action is the template that
 * amountConfirm copies with the amount. onlyPositiveAmount selects both the input regex and the
 * number pad type. callBack is consulted only for AddSaleBundleAction.
 */
data class AmountDialog(
    val state: Boolean = false,
    val action: ActionRequest? = null,
    val onlyPositiveAmount: Boolean = false,
    val callBack: ((ActionRequest) -> Unit)? = null
)
