/*
 * Renders a grid button labelled with the current transaction's gross total. Pressing it sends a
 * SwitchPosTransactionStateAction over the POS websocket that requests the PAYMENT state, with the
 * caller's callback as the send's trailing lambda.
 */
package net.selsania.korona.pos.next.posClient.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.UiComposable
import androidx.compose.ui.unit.sp

import cafe.adriel.lyricist.LocalStrings

import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.model.app.message.PosTransaction
import net.selsania.korona.pos.next.model.app.message.SwitchPosTransactionStateAction
import net.selsania.korona.pos.next.posClient.PosUI
import net.selsania.korona.pos.next.shared.components.GridButton
import net.selsania.korona.pos.next.shared.theme.customColorScheme
import net.selsania.korona.pos.next.shared.utils.formatPrice

@Composable
@UiComposable
fun TotalButton(
    posUI: PosUI,
    callback: () -> Unit = {}
) {
    // The label is empty when there is no transaction. Otherwise it is the localized "total" word,
    // a space, then the gross amount formatted with the currency symbol and the localized divider.
    val totalString = posUI.transaction.value?.let {
        "${LocalStrings.current.total} ${it.total.gross.formatPrice(it.currency.symbol, LocalStrings.current.currencyDivider)}"
    } ?: ""

    GridButton(
        text = totalString,
        color = customColorScheme.current.value.blue.onColorContainer,
        fontSize = 18f.sp,
        backGroundColor = customColorScheme.current.value.blue.colorContainer,
        onClick =  remember(posUI, callback) {
            {
                // When no websocket is set, the whole send is skipped and the callback never runs.
                posUI.posWebsocket.value?.send(
                    SwitchPosTransactionStateAction(
                        "internal",
                        EnumWrapper(
                            PosTransaction.TransactionState.PAYMENT.name,
                            arrayOf(PosTransaction.TransactionState.PAYMENT),
                            PosTransaction.TransactionState::class
                        )
                    )
                ) {
                    callback()
                }
            }
        }
    )
}
