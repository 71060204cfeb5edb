/*
 * Renders the point-of-sale input field and turns its text into a message sent over the POS
 * websocket. PosInput reads and writes posUI.posInput. Enter or the keyboard Done action calls
 * posInputExecute, which splits the text on "*" and picks a message from the current main view: an
 * item input, a payment, or finishing the transaction.
 */
package net.selsania.korona.pos.next.posClient.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.ionspin.kotlin.bignum.decimal.BigDecimal

import net.selsania.korona.pos.next.model.app.message.AddPaymentAction
import net.selsania.korona.pos.next.model.app.message.FinishPosTransactionAction
import net.selsania.korona.pos.next.model.app.message.InputAction
import net.selsania.korona.pos.next.model.app.message.Reference
import net.selsania.korona.pos.next.posClient.PosUI
import net.selsania.korona.pos.next.posClient.views.posView.MainPosView
import net.selsania.korona.pos.next.posClient.views.posView.PosView
import net.selsania.korona.pos.next.shared.components.onEnter
import net.selsania.korona.pos.next.shared.theme.IsDesktop

@Composable
fun PosInput(
    posUI: PosUI,
) {
    val value = posUI.posInput.value
    val modifier = Modifier.fillMaxWidth().padding(bottom = 4.dp)

    TextField(value = value,
        onValueChange = {
            posUI.posInput.value = it
        },
        modifier = modifier.onEnter { posInputExecute(posUI) },
        label = { Text("Input") },
        leadingIcon = when {
            // On desktop there is no leading icon; elsewhere it is a button that sets
            // posUI.scanCode to true.
            IsDesktop.current.value -> { null }
            else -> { { IconButton(onClick = { posUI.scanCode.value = true }) {
                //TODO: Icon
            } }}
        },
        trailingIcon = {
            IconButton(onClick = { posUI.posInput.value = "" }) {
                //TODO: Icon
            }
        },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        keyboardActions = KeyboardActions(onDone = { posInputExecute(posUI) }),
        singleLine = true,
    )
}

fun posInputExecute(posUI: PosUI) {
    // The segment count decides the fields: "3*5" gives quantity 3 and input "5", "3*2.5*123"
    // gives quantity 3, price 2.5 and input "123", and plain "123" or four or more segments give
    // neither quantity nor price.
    val input = posUI.posInput.value.split("*").map { it.trim() }
    val (quantityString, priceString) = when(input.size) {
        2 -> Pair(input[0], null)
        3 -> Pair(input[0], input[1])
        else -> Pair(null, null)
    }
    // The trailing lambda passed to send clears the field; when the websocket is null, nothing is
    // sent.
    posUI.posWebsocket.value?.send(
        when((posUI.currentPosView.value as? PosView.Main)?.mainPosView) {
            MainPosView.MAIN -> {
                // Because let is inline, each "?: return" exits posInputExecute itself, so a bad
                // quantity or price aborts the whole call.
                InputAction(
                    "internal",
                    input = input.last(),
                    value = priceString?.let { parseNumberOrNull(it) ?: return },
                    quantity = quantityString?.let { parseNumberOrNull(it) ?: return },
                )
            }
            MainPosView.TOTAL -> {
                // The transaction is finished instead of paid when any payment has a terminal
                // failure, or when nothing is left to pay and at least one payment exists.
                if(posUI.transaction.value?.payments?.any { it.paymentTerminalProducer?.failure != null } == true
                    || (posUI.transaction.value?.toPay?.signum() == 0 && posUI.transaction.value?.payments?.isNotEmpty() == true)
                ) {
                    FinishPosTransactionAction(contextId = "internal")
                } else {
                    val paymentInputNumberString = input.last()
                    // The amount is the last segment times the optional quantity, so "2*10" pays
                    // 20; an empty last segment sends a null amount.
                    AddPaymentAction(
                        "",
                        paymentMethodReference = Reference.Number("1"),
                        amount = paymentInputNumberString.takeIf { it.isNotEmpty() }
                            ?.let { parseNumberOrNull(it) ?: return }?.let {
                                quantityString?.let { quantity ->
                                    it * (parseNumberOrNull(quantity) ?: return)
                                } ?: it
                            },
                    )
                }
            }
            // Any view other than the main POS view sends nothing and keeps the input.
            null -> return
        }
    ) { posUI.posInput.value = "" }
}

// Text that is not a number gives null, so nothing is sent and the input is kept.
private fun parseNumberOrNull(text: String): BigDecimal? =
    try { BigDecimal.parseString(text) } catch (e: Exception) { null }
