/*
 * Renders a single-line numeric text field bound to posUI.posInput and turns its text into a
 * websocket message when Enter or the keyboard Done action fires. posInputExecute splits the text
 * on "*" and picks an action from the Main view's mode. In MAIN it sends an input. In TOTAL it
 * either finishes the transaction or adds a payment. A trailing lambda that clears the field is
 * passed to send. Any unparsable number aborts before anything is sent, because parseDecimalOrNull
 * turns parse failures into null.
 */
package net.selsania.korona.pos.next.posClient.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.IconButton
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
import net.selsania.korona.pos.next.shared.theme.isDesktop

@Composable
fun PosInput(posUI: PosUI) {
    // Hardware Enter and the soft keyboard's Done action both call posInputExecute, so both keys
    // behave the same.
    val keyboardModifiers = Modifier
        .fillMaxWidth()
        .padding(start = 0.dp, top = 0.dp, end = 0.dp, bottom = 4.dp)
        .onEnter(onEnter = {
            posInputExecute(posUI)
        })

    val keyboardValue = posUI.posInput.value
    val keyboardOptions = KeyboardOptions(
        keyboardType = KeyboardType.Number,
    )
    val keyboardActions = KeyboardActions(
        onDone = {
            posInputExecute(posUI)
        }
    )

    TextField(
        value = keyboardValue,
        onValueChange = { input ->
            posUI.posInput.value = input
        },
        modifier = keyboardModifiers,
        label = {
        },
        // the scan button is only offered on non-desktop devices
        leadingIcon = if (!isDesktop.current.value) {
            {
                IconButton(
                    onClick = { posUI.scanCode.value = true },
                ) {
                }
            }
        } else null,
        trailingIcon = {
            IconButton(
                onClick = { posUI.posInput.value = "" },
            ) {
            }
        },
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        singleLine = true,
    )
}

/**
 * Parses the input as `[quantity*][amount*]value` and sends the matching action for the current view.
 */
fun posInputExecute(posUI: PosUI) {
    // The last part is always the value. For example, "2*3*4711" gives ["2","3","4711"]. Text
    // without "*" gives a single part, so no quantity or amount is set.
    val inputSplit = posUI.posInput.value.split("*").map { it.trim() }
    val amountString: String?
    val quantityString: String?
    when (inputSplit.size) {
        // With two parts, the first is the quantity. For example, "5*4711" gives quantity 5 and
        // value 4711.
        2 -> {
            quantityString = inputSplit[0]
            amountString = null
        }
        3 -> {
            quantityString = inputSplit[0]
            amountString = inputSplit[1]
        }
        else -> {
            // With four or more parts, the prefixes are ignored, but the last part is still used
            // as the value.
            amountString = null
            quantityString = null
        }
    }

    // Nothing is sent if no websocket is set.
    posUI.posWebsocket.value?.send(
        when (posUI.currentPosView.value.let {
            (it as? PosView.Main)?.mainPosView
        }) {
            MainPosView.MAIN -> InputAction(
                "internal",
                inputSplit.last(),
                amountString?.let {
                    // This return exits posInputExecute itself. An unparsable amount or quantity
                    // therefore sends nothing and leaves the input text unchanged.
                    parseDecimalOrNull(amountString) ?: return
                },
                quantityString?.let {
                    parseDecimalOrNull(it) ?: return
                },
            )
            MainPosView.TOTAL -> {
                // The transaction is finished only when toPay is numerically zero and at least one
                // payment exists. Otherwise a payment is added.
                if (
                    posUI.transaction.value?.toPay?.let {
                        it.signum() == 0
                    } == true
                    && posUI.transaction.value?.payments?.isNotEmpty() == true
                ) {
                    FinishPosTransactionAction(
                        "internal",
                    )
                } else {
                    AddPaymentAction(
                        "",
                        Reference.Number("1"),
                        inputSplit.last().let { amount ->
                            if (amount.isEmpty()) {
                                // An empty last part sends a payment with a null amount.
                                null
                            } else {
                                parseDecimalOrNull(amount) ?: return
                            }
                        }?.let { amount ->
                            quantityString?.let {
                                // The quantity multiplies the amount, and any middle part is
                                // ignored. For example, "3*20" gives a payment of 60.
                                amount * (parseDecimalOrNull(it) ?: return)
                            } ?: amount
                        },
                    )
                }
            }
            // If the current view is not Main, the function returns without sending.
            null -> return
        }
    ) {
        // Clearing the input is passed to send as its trailing lambda.
        posUI.posInput.value = ""
    }
}

/**
 * Any exception thrown by parseString becomes null, and callers treat null as a reason to abort.
 */
private fun parseDecimalOrNull(value: String): BigDecimal? =
    try {
        BigDecimal.parseString(value)
    } catch (e: Exception) {
        null
    }
