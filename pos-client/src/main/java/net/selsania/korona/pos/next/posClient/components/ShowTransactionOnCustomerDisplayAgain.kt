/*
 * Has the same body as showTransactionOnCustomerDisplay. It wraps the given transaction with the
 * UI's language tag, current theme and optional customer display configuration, then hands the
 * message to WebsocketCustomerDisplay.sendToAll.
 */
package net.selsania.korona.pos.next.posClient.components

import androidx.compose.runtime.MutableState

import net.selsania.korona.pos.next.model.app.message.PosTransaction
import net.selsania.korona.pos.next.posClient.PosUI
import net.selsania.korona.pos.next.posClient.utils.customerDisplayState
import net.selsania.korona.pos.next.posClient.websocket.customerdisplay.CustomerDisplayTransaction
import net.selsania.korona.pos.next.posClient.websocket.customerdisplay.WebsocketCustomerDisplay
import net.selsania.korona.pos.next.shared.theme.AppTheme

/**
 * The display state is read from posUI.transaction, not from posTransaction, so a caller passing a
 * different transaction sends mismatched data.
 */
suspend fun showTransactionOnCustomerDisplayAgain(posTransaction: PosTransaction, posUI: PosUI, appTheme: MutableState<AppTheme>) {
    WebsocketCustomerDisplay.sendToAll(
        CustomerDisplayTransaction(
            posTransaction,
            posUI.lyricist.languageTag,
            appTheme.value,
            posUI.posConfiguration.value?.posCustomerDisplayConfiguration,
            posUI.transaction.value.customerDisplayState()
        )
    )
}
