/*
 * Reprints one POS transaction as a gift receipt by handing all of its arguments unchanged to
 * printTransaction, adding only the GIFT_RECEIPT reprint format.
 */
package net.selsania.korona.pos.next.sharedPos.views.posTransaction

import androidx.compose.runtime.MutableState
import net.selsania.korona.pos.next.api.client.app.client.PosNextAppApiClient
import net.selsania.korona.pos.next.api.client.app.client.api.ServiceApi
import net.selsania.korona.pos.next.api.client.app.model.ServicePagePosTransactionSchema
import net.selsania.korona.pos.next.shared.components.dialogs.ErrorDialog

suspend fun printGiftReceipt(
    translations: PosTransactionsViewTranslations,
    errorDialog: MutableState<ErrorDialog>,
    posNextAppApiClient: MutableState<PosNextAppApiClient?>,
    posTransactionDialog: PosTransactionDialog,
    posTransaction: ServicePagePosTransactionSchema.Results
){
    // As a suspend function this must be called from a coroutine; the format constant is the only
    // argument that differs from printReceipt's call.
    printTransaction(
        translations,
        errorDialog,
        posNextAppApiClient,
        posTransactionDialog,
        posTransaction,
        ServiceApi.PostPosTransactionsReprintFormatEnum.GIFT_RECEIPT
    )
}
