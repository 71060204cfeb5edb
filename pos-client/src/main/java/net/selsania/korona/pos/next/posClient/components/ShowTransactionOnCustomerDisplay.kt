/*
 * Builds a CustomerDisplayTransaction and passes it to WebsocketCustomerDisplay.sendToAll. The
 * message holds the given transaction, the UI's language tag, the current theme value, and the
 * customer display configuration, which is null while no POS configuration is loaded.
 */
package net.selsania.korona.pos.next.posClient.components

import androidx.compose.runtime.MutableState

import net.selsania.korona.pos.next.model.app.message.PosTransaction
import net.selsania.korona.pos.next.posClient.PosUI
import net.selsania.korona.pos.next.posClient.utils.customerDisplayState
import net.selsania.korona.pos.next.posClient.websocket.customerdisplay.CustomerDisplayTransaction
import net.selsania.korona.pos.next.posClient.websocket.customerdisplay.WebsocketCustomerDisplay
import net.selsania.korona.pos.next.shared.theme.AppTheme

suspend fun showTransactionOnCustomerDisplay(posTransaction: PosTransaction, posUI: PosUI, appTheme: MutableState<AppTheme>) {
    // The display state comes from posUI.transaction rather than from posTransaction, so the two
    // can describe different transactions.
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
