/*
 * Collects a decimal amount for a pending action held in posUI.amountDialog, then either hands the
 * updated action to a callback or sends it over the POS websocket. The composable renders while
 * state is true, keeps the typed text in local state and filters each edit with a regex. The
 * on-screen NumberPad appears only when IsDesktop is set. The button, Enter, the keyboard's Done
 * action and the pad's enter key all go through amountConfirm, which parses the text, flags an
 * error on failure and writes the amount into the matching action type.
 */
package net.selsania.korona.pos.next.posClient.components.dialog

import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import cafe.adriel.lyricist.LocalStrings
import com.ionspin.kotlin.bignum.decimal.BigDecimal
import com.ionspin.kotlin.bignum.decimal.toBigDecimal
import net.selsania.korona.pos.next.model.app.message.ActionRequest
import net.selsania.korona.pos.next.model.app.message.AddAccountTransactionAction
import net.selsania.korona.pos.next.model.app.message.AddSaleBundleAction
import net.selsania.korona.pos.next.model.app.message.CreateVoucherAction
import net.selsania.korona.pos.next.model.app.message.ModifyPosTransactionAction
import net.selsania.korona.pos.next.model.app.message.RedeemVoucherAction
import net.selsania.korona.pos.next.model.app.message.TopUpVoucherAction
import net.selsania.korona.pos.next.posClient.PosUI
import net.selsania.korona.pos.next.shared.components.NoOsk
import net.selsania.korona.pos.next.shared.components.NumberPad
import net.selsania.korona.pos.next.shared.components.NumberPadType
import net.selsania.korona.pos.next.shared.components.onEnter
import net.selsania.korona.pos.next.shared.theme.IsDesktop

/**
 * Display state for the prompt. action is the request that receives the amount, and
 * onlyPositiveAmount removes the minus sign from accepted input and switches the pad type.
 * callBack, when set, replaces the websocket send, but only for AddSaleBundleAction.
 */
data class AmountDialog(
    val state: Boolean = false,
    val action: ActionRequest? = null,
    val onlyPositiveAmount: Boolean = false,
    val callBack: ((action: ActionRequest) -> Unit )? = null,
)

@Composable
fun AmountDialog(
    posUI: PosUI,
    onDismissRequest: () -> Unit
) {
    if (posUI.amountDialog.value.state) {
        // The text and the error flag live inside the state check, so each showing starts with an
        // empty field and no error.
        var amount by remember { mutableStateOf("") }
        var isError by remember { mutableStateOf(false) }

        NoOsk()

        // Unlike the info and cash drawer dialogs, tapping outside or pressing back closes this
        // one without sending anything.
        AlertDialog(
            onDismissRequest = onDismissRequest,
            confirmButton = {
                TextButton(onClick = {
                    amountConfirm(posUI, amount, { isError = it }, onDismissRequest)
                }) {}
            },
            icon = { },
            title = { },

            text = {
                val requester = remember { FocusRequester() }

                Column(
                    modifier = Modifier.height(330.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {

                    Row()
                    {
                        // An edit containing any other character is rejected whole and the
                        // previous text stays; for example "12a" is dropped while "12,5" is
                        // accepted. The pattern only checks characters, so "1.2.3" or "5-" still
                        // get through and are caught at parse time.
                        TextField(
                            value = amount,
                            onValueChange = {
                                val pattern = if (posUI.amountDialog.value.onlyPositiveAmount) "^[0-9,.]*$"
                                else "^[0-9,.-]*$"
                                val regex = Regex(pattern)
                                if (regex.matches(it)) amount = it.trimIndent()
                            },
                            modifier = Modifier.fillMaxWidth().focusRequester(requester).onEnter {
                                amountConfirm(posUI, amount, { isError = it}, onDismissRequest)
                            },
                            label = { },
                            trailingIcon = {
                                IconButton(onClick = { amount = "" }) { }
                            },
                            isError = isError,
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                            keyboardActions = KeyboardActions(onDone = {
                                amountConfirm(posUI, amount, { isError = it}, onDismissRequest)
                            }),
                            singleLine = true,

                            )
                        LaunchedEffect(Unit) {
                            requester.requestFocus()
                        }
                    }
                    if (IsDesktop.current.value) {
                        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                            Column() {
                                // Pad characters are appended straight to amount, and the pad's
                                // enter key runs the same confirm path as the text field.
                                NumberPad(type = if(posUI.amountDialog.value.onlyPositiveAmount) NumberPadType.AMOUNT_POSITIVE else NumberPadType.AMOUNT, currencyDivider = LocalStrings.current.currencyDivider,
                                    onEnter = { amountConfirm(posUI, amount, { isError = it}, onDismissRequest) },
                                    onInput = { amount += it.trimIndent() },
                                )
                            }
                        }

                    }

                }
            })
    }
}

/**
 * Turns commas into dots before parsing, so "12,50" becomes "12.50" and then 12.50. Text that
 * fails to parse sets the error flag and returns without sending. A successful parse clears the
 * flag before dispatch.
 */
private fun amountConfirm(posUI: PosUI, amount: String, setError: (Boolean) -> Unit, onDismissRequest: () -> Unit) {
    var bdAmount: BigDecimal?
    try {
        bdAmount = amount.replace(",", ".").toBigDecimal()
    } catch (_: Exception) {
        bdAmount = null
    }

    setError(bdAmount == null)

    if (bdAmount == null) return

    val aDialog = posUI.amountDialog.value
    // With no action stored, nothing is sent and the dialog stays open.
    if (aDialog.action == null) return

    when (val action = aDialog.action) {

        is AddSaleBundleAction -> {
            val res = action.copy(price = bdAmount)

            // Only the sale bundle path consults callBack. With a callback set, dismissal follows
            // it directly; otherwise dismissal is passed to send as its trailing lambda.
            val cb = posUI.amountDialog.value.callBack
            if (cb != null) { cb(res); onDismissRequest() }
            else posUI.posWebsocket.value?.send(res) { onDismissRequest() }
        }

        is AddAccountTransactionAction -> {
            // If no websocket is present, the safe call skips both the send and the dismissal, so
            // the dialog stays open.
            posUI.posWebsocket.value?.send(action.copy(amount = bdAmount)) { onDismissRequest() }
        }

        is TopUpVoucherAction -> {
            posUI.posWebsocket.value?.send(action.copy(amount = bdAmount)) { onDismissRequest() }
        }

        is RedeemVoucherAction -> {
            posUI.posWebsocket.value?.send(action.copy(amount = bdAmount)) { onDismissRequest() }
        }

        is CreateVoucherAction -> {
            posUI.posWebsocket.value?.send(action.copy(amount = bdAmount)) { onDismissRequest() }
        }

        is ModifyPosTransactionAction -> {

            // Every existing manual discount gets the label "Manual discount" and the entered
            // amount as its operand. A null list stays null and an empty list stays empty, so no
            // discount is added in those cases.
            val disc = action.manualDiscounts?.map { it.copy(
                    label = "Manual discount",
                    operand = bdAmount
                )
            }

            posUI.posWebsocket.value?.send(
                    action.copy(
                        manualDiscounts = disc
                    )
            ) { onDismissRequest() }
        }

        else -> Unit
    }
}
