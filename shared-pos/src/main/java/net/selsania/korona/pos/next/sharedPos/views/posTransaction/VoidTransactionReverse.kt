/*
 * Voids a POS transaction with the REVERSE action by forwarding every argument to voidTransaction,
 * including the processing, snackbar and credit-authorization dialog state that the print helpers
 * do not take.
 */
package net.selsania.korona.pos.next.sharedPos.views.posTransaction

import androidx.compose.runtime.MutableState
import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope
import net.selsania.korona.pos.next.api.client.app.client.PosNextAppApiClient
import net.selsania.korona.pos.next.api.client.app.client.api.ServiceApi
import net.selsania.korona.pos.next.api.client.app.model.ServicePagePosTransactionSchema
import net.selsania.korona.pos.next.shared.components.dialogs.ErrorDialog
import net.selsania.korona.pos.next.sharedPos.components.dialogs.CreditAuthorizationMessageDialog

suspend fun voidTransactionReverse(
    translations: PosTransactionsViewTranslations,
    posNextAppApiClient: MutableState<PosNextAppApiClient?>,
    posTransactionDialog: PosTransactionDialog,
    posTransaction: ServicePagePosTransactionSchema.Results,
    errorDialog: MutableState<ErrorDialog>,
    processingDialog: MutableState<ProcessingDialog>,
    snackbarHostCoroutineScope: MutableState<CoroutineScope?>,
    snackbarHostState: MutableState<SnackbarHostState?>,
    creditAuthorizationMessageDialog: MutableState<CreditAuthorizationMessageDialog>
){
    // The action enum goes fifth, between posTransaction and errorDialog, so the argument order
    // differs from this function's own parameter list; the nullable snackbar scope and host-state
    // holders are passed through without checking for null.
    voidTransaction(
        translations,
        posNextAppApiClient,
        posTransactionDialog,
        posTransaction,
        ServiceApi.PostPosTransactionsVoidActionEnum.REVERSE,
        errorDialog,
        processingDialog,
        snackbarHostCoroutineScope,
        snackbarHostState,
        creditAuthorizationMessageDialog
    )
}
