/*
 * Shows the details of one POS transaction in a dialog and runs the follow-up actions it offers.
 * The PosTransactionDialog holder keeps the chosen transaction, its query source, its status and a
 * visibility flag in Compose state. show fills these states, and the composable of the same name
 * renders from them. Booked transactions offer a void and two reprints, each launched in a fresh
 * MainScope coroutine, and parked ones can be reopened over the websocket. printTransaction and
 * voidTransaction call the app API and turn the HTTP status into either closing the dialog or
 * showing an error dialog; voidTransaction also drives a processing dialog and a success snackbar.
 */
package net.selsania.korona.pos.next.sharedPos.views.posTransaction

import androidx.compose.foundation.clickable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Card
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import io.github.aakira.napier.Napier
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.api.client.app.client.PosNextAppApiClient
import net.selsania.korona.pos.next.api.client.app.client.api.ServiceApi.PostPosTransactionsReprintFormatEnum
import net.selsania.korona.pos.next.api.client.app.client.api.ServiceApi.PostPosTransactionsReprintPaymentTerminalReceiptPrintModeEnum
import net.selsania.korona.pos.next.api.client.app.client.api.ServiceApi.PostPosTransactionsReprintSourceEnum
import net.selsania.korona.pos.next.api.client.app.client.api.ServiceApi.PostPosTransactionsVoidActionEnum
import net.selsania.korona.pos.next.api.client.app.client.api.ServiceApi.PostPosTransactionsVoidSourceEnum
import net.selsania.korona.pos.next.api.client.app.model.ServicePagePosTransactionSchema
import net.selsania.korona.pos.next.model.app.message.OpenPosTransactionAction
import net.selsania.korona.pos.next.model.app.message.QuerySource
import net.selsania.korona.pos.next.model.core.MessageKey
import net.selsania.korona.pos.next.shared.components.dialogs.ErrorDialog
import net.selsania.korona.pos.next.sharedPos.components.dialogs.CreditAuthorizationMessageDialog
import net.selsania.korona.pos.next.sharedPos.utils.toMessageKey
import net.selsania.korona.pos.next.sharedPos.websocket.PosNextWebsocket

data class PosTransactionDialog(
    val source: MutableState<QuerySource?>,
    val posTransaction: MutableState<ServicePagePosTransactionSchema.Results?>,
    val posTransactionStatusEnum: MutableState<PosTransactionsStatusEnum?>,
    val scope: CoroutineScope,
    val isShown: MutableState<Boolean>
) {
    /**
     * Fills in the transaction, its source and its status before setting isShown, so the fields
     * already describe the new transaction when the flag turns true.
     */
    fun show(
        source: QuerySource,
        posTransaction: ServicePagePosTransactionSchema.Results,
        posTransactionStatusEnum: PosTransactionsStatusEnum
    ) {
        this.source.value = source
        this.posTransaction.value = posTransaction
        this.posTransactionStatusEnum.value = posTransactionStatusEnum
        this.isShown.value = true
    }

    /**
     * Only lowers the flag, so source, transaction and status keep their last values;
     * voidTransaction still reads source after hiding the dialog.
     */
    fun hide() {
        isShown.value = false
    }
}

/**
 * Asks the backend to reprint a transaction by its number in the given format, with no payment
 * terminal receipt. No request is made and the result is null when no client or no service is set;
 * a null result, like any 2xx other than 200, falls through to the plain hide at the end.
 */
internal suspend fun printTransaction(
    translations: PosTransactionsViewTranslations,
    errorDialog: MutableState<ErrorDialog>,
    posNextAppApiClient: MutableState<PosNextAppApiClient?>,
    posTransactionDialog: PosTransactionDialog,
    posTransaction: ServicePagePosTransactionSchema.Results,
    format: PostPosTransactionsReprintFormatEnum
) {
    val response = runCatching { posNextAppApiClient.value?.service?.postPosTransactionsReprint(posTransactionId = posTransaction.number) {
        // Maps the UI query source onto the API enum; a null source leaves the request's source
        // null.
        source = when (posTransactionDialog.source.value) {
            null -> null
            QuerySource.LOCAL -> PostPosTransactionsReprintSourceEnum.LOCAL
            QuerySource.BACKOFFICE -> PostPosTransactionsReprintSourceEnum.BACKOFFICE
        }
        this.format = format
        paymentTerminalReceiptPrintMode = PostPosTransactionsReprintPaymentTerminalReceiptPrintModeEnum.NONE
    } }.getOrElse { e ->
        // A thrown request error gets the generic error dialog, as in the void.
        Napier.e("Transaction Reprint API Request failed", e)
        errorDialog.value = ErrorDialog(
            state = true,
            title = translations.error,
            message = translations.unknownError,
            confirmButtonText = translations.ok
        )
        posTransactionDialog.hide()
        return
    }

    when {
        // Example: 200 just closes the dialog, and 400 shows the server's cause. 404 or 500 fail
        // isSuccess and show the generic error, while 204 passes isSuccess and only closes.
        response?.httpStatus == HttpStatusCode.OK -> posTransactionDialog.hide()
        // The response is known to be non-null here, because a null response cannot match
        // BadRequest. The cause is turned into a MessageKey and wrapped for the translation
        // lookup; a missing body, cause or translation each falls back to unknownError.
        response?.httpStatus == HttpStatusCode.BadRequest -> {
            errorDialog.value = ErrorDialog(
                state = true,
                title = translations.error,
                message = response.response400Body?.cause?.let { cause ->
                    val messageKey = cause.toMessageKey()
                    translations.serverMessageKey(EnumWrapper(messageKey.name, arrayOf(messageKey), MessageKey::class)) ?: translations.unknownError
                } ?: translations.unknownError,
                confirmButtonText = translations.ok
            )
            posTransactionDialog.hide()
        }
        // Only reached by non-2xx codes other than 400; comparing with false also keeps a null
        // response out, since null == false is false.
        response?.httpStatus?.isSuccess() == false -> {
            errorDialog.value = ErrorDialog(
                state = true,
                title = translations.error,
                message = translations.unknownError,
                confirmButtonText = translations.ok
            )
            posTransactionDialog.hide()
        }
        else -> posTransactionDialog.hide()
    }
}

// Tells that the reversal went through; a snackbar still shown is dismissed first so that this
// one is not queued behind it.
private suspend fun showReversalSnackbar(
    snackbarHostState: MutableState<SnackbarHostState?>,
    translations: PosTransactionsViewTranslations
) {
    snackbarHostState.value?.currentSnackbarData?.dismiss()
    // With an indefinite duration and a dismiss action, the snackbar stays until the user closes
    // it or the next call dismisses it.
    snackbarHostState.value?.showSnackbar(
        message = translations.actionCompletedSuccessfully,
        withDismissAction = true,
        duration = SnackbarDuration.Indefinite
    )
}

/**
 * Voids or reverses a transaction through the API with the given action, behind a processing
 * dialog. Every outcome, whether a response or a thrown error, closes the processing dialog and
 * resets creditAuthorizationMessageDialog to its default; any error or success feedback is set
 * after that.
 */
internal suspend fun voidTransaction(
    translations: PosTransactionsViewTranslations,
    posNextAppApiClient: MutableState<PosNextAppApiClient?>,
    posTransactionDialog: PosTransactionDialog,
    posTransaction: ServicePagePosTransactionSchema.Results,
    action: PostPosTransactionsVoidActionEnum,
    errorDialog: MutableState<ErrorDialog>,
    processingDialog: MutableState<ProcessingDialog>,
    snackbarHostCoroutineScope: MutableState<CoroutineScope?>,
    snackbarHostState: MutableState<SnackbarHostState?>,
    creditAuthorizationMessageDialog: MutableState<CreditAuthorizationMessageDialog>
) {
    // The transaction dialog closes first, so the processing dialog is the only one on screen;
    // hide leaves source intact, so the request below can still read it.
    posTransactionDialog.hide()

    processingDialog.value = ProcessingDialog(
        state = true,
        title = translations.reverseDialogTitle,
        message = translations.reverseDialogMessage
    )

    runCatching {
        // With no client or service set, no request is sent, the response is null and the else
        // branch just clears the dialogs.
        posNextAppApiClient.value?.service?.postPosTransactionsVoid(posTransactionId = posTransaction.number) {
            source = when (posTransactionDialog.source.value) {
                null -> null
                QuerySource.LOCAL -> PostPosTransactionsVoidSourceEnum.LOCAL
                QuerySource.BACKOFFICE -> PostPosTransactionsVoidSourceEnum.BACKOFFICE
            }
            this.action = action
        }
    }.onSuccess { response ->
        when {
            response?.httpStatus == HttpStatusCode.OK -> {
                processingDialog.value = ProcessingDialog(false)
                creditAuthorizationMessageDialog.value = CreditAuthorizationMessageDialog()
                // showSnackbar suspends until the snackbar is dismissed, which with an indefinite
                // duration lasts until the user closes it. Launching it in the snackbar host's
                // scope keeps this function from waiting on it. With no scope set, no snackbar is
                // shown.
                snackbarHostCoroutineScope.value?.launch {
                    showReversalSnackbar(snackbarHostState, translations)
                }
            }
            // The same message lookup as in the reprint: the server cause picks the translated
            // text, and unknownError is the fallback.
            response?.httpStatus == HttpStatusCode.BadRequest -> {
                processingDialog.value = ProcessingDialog(false)
                creditAuthorizationMessageDialog.value = CreditAuthorizationMessageDialog()
                errorDialog.value = ErrorDialog(
                    state = true,
                    title = translations.error,
                    message = response.response400Body?.cause?.let { cause ->
                        val messageKey = cause.toMessageKey()
                        translations.serverMessageKey(EnumWrapper(messageKey.name, arrayOf(messageKey), MessageKey::class)) ?: translations.unknownError
                    } ?: translations.unknownError,
                    confirmButtonText = translations.ok
                )
            }
            response?.httpStatus?.isSuccess() == false -> {
                processingDialog.value = ProcessingDialog(false)
                creditAuthorizationMessageDialog.value = CreditAuthorizationMessageDialog()
                errorDialog.value = ErrorDialog(
                    state = true,
                    title = translations.error,
                    message = translations.unknownError,
                    confirmButtonText = translations.ok
                )
            }
            else -> {
                processingDialog.value = ProcessingDialog(false)
                creditAuthorizationMessageDialog.value = CreditAuthorizationMessageDialog()
            }
        }
    }.onFailure { e ->
        Napier.e("Transaction Reversal API Request failed", e)
        // Any exception from the request lands here and ends like a non-2xx response: the dialogs
        // are cleared and the generic error is shown.
        processingDialog.value = ProcessingDialog(false)
        creditAuthorizationMessageDialog.value = CreditAuthorizationMessageDialog()
        errorDialog.value = ErrorDialog(
            state = true,
            title = translations.error,
            message = translations.unknownError,
            confirmButtonText = translations.ok
        )
    }
}

/**
 * Renders the dialog for the transaction held in posTransactionDialog and offers actions according
 * to its status. The passed states are shared with the rest of the view; this composable changes
 * them only through the action functions and hide.
 */
@Composable
fun PosTransactionDialog(
    translations: PosTransactionsViewTranslations,
    posNextWebsocket: MutableState<PosNextWebsocket?>,
    posNextAppApiClient: MutableState<PosNextAppApiClient?>,
    posTransactionDialog: PosTransactionDialog,
    errorDialog: MutableState<ErrorDialog>,
    processingDialog: MutableState<ProcessingDialog>,
    snackbarHostCoroutineScope: MutableState<CoroutineScope?>,
    snackbarHostState: MutableState<SnackbarHostState?>,
    creditAuthorizationMessageDialog: MutableState<CreditAuthorizationMessageDialog>,
) {
    // A local copy of the visibility flag; this copy, not isShown, decides whether the Dialog is
    // composed.
    val showPosTransactionDialog = remember { mutableStateOf(false) }
    // Reading isShown here subscribes this composable to it, so a change recomposes and restarts
    // the effect below, keyed on the new value.
    val showPosTransactionDialogShown = posTransactionDialog.isShown.value

    // Copies the flag into the local state after composition, so the Dialog appears or disappears
    // in a following recomposition rather than in the same pass.
    LaunchedEffect(showPosTransactionDialogShown) {
        showPosTransactionDialog.value = posTransactionDialog.isShown.value
    }

    if (showPosTransactionDialog.value) {
        // Tapping outside or pressing back calls hide, which lowers isShown; the local flag then
        // follows through the effect and removes the Dialog.
        Dialog(
            onDismissRequest = {
                posTransactionDialog.hide()
            }
        ) {
            Card(
                shape = RoundedCornerShape(16.dp)
            ) {
                IconButton(
                    onClick = { posTransactionDialog.hide() },
                    modifier = Modifier.align(Alignment.End)
                ) {
                    Icon(Icons.Default.Close, contentDescription = translations.close)
                }

                // Read once into a local, so the click handlers below capture this non-null
                // transaction instead of reading the state again later.
                val posTransaction = posTransactionDialog.posTransaction.value

                if (posTransaction != null) {
                    PosTransactionSchemaListItem(
                        translations,
                        posTransaction,
                        posTransactionDialog.posTransactionStatusEnum.value
                    )

                    HorizontalDivider()

                    // A null status shows only the summary with no actions. BOOKED offers the
                    // reverse and two reprints, and PARKED offers reopening for editing.
                    when (posTransactionDialog.posTransactionStatusEnum.value) {
                        null -> { }
                        PosTransactionsStatusEnum.BOOKED -> {
                            ListItem(
                                headlineContent = { Text(translations.reverseOrVoid) },
                                modifier = Modifier.clickable {
                                    // Each click starts a new MainScope coroutine, so the work
                                    // goes on even after the dialog leaves composition.
                                    MainScope().launch {
                                        voidTransactionReverse(
                                            translations,
                                            posNextAppApiClient,
                                            posTransactionDialog,
                                            posTransaction,
                                            errorDialog,
                                            processingDialog,
                                            snackbarHostCoroutineScope,
                                            snackbarHostState,
                                            creditAuthorizationMessageDialog
                                        )
                                    }
                                },
                                leadingContent = { Icon(Icons.Default.Delete, contentDescription = null) }
                            )

                            HorizontalDivider()

                            ListItem(
                                headlineContent = { Text(translations.printReceiptCopy) },
                                modifier = Modifier.clickable {
                                    // The reprint runs in its own MainScope like the void. Unlike
                                    // the void, it has no processing dialog.
                                    MainScope().launch {
                                        printReceipt(
                                            translations,
                                            errorDialog,
                                            posNextAppApiClient,
                                            posTransactionDialog,
                                            posTransaction
                                        )
                                    }
                                },
                                leadingContent = { Icon(Icons.Default.Refresh, contentDescription = null) }
                            )

                            ListItem(
                                headlineContent = { Text(translations.printGiftReceipt) },
                                modifier = Modifier.clickable {
                                    MainScope().launch {
                                        printGiftReceipt(
                                            translations,
                                            errorDialog,
                                            posNextAppApiClient,
                                            posTransactionDialog,
                                            posTransaction
                                        )
                                    }
                                },
                                leadingContent = { Icon(Icons.Default.Favorite, contentDescription = null) }
                            )
                        }
                        PosTransactionsStatusEnum.PARKED -> {
                            ListItem(
                                headlineContent = { Text(translations.edit) },
                                modifier = Modifier.clickable {
                                    // The parked transaction is reopened by sending its id over
                                    // the websocket, with the context id as given. The dialog is
                                    // hidden only from the trailing lambda handed to send, and
                                    // nothing happens when no websocket is set.
                                    posNextWebsocket.value?.send(
                                        OpenPosTransactionAction(
                                            posTransactionId = posTransaction.id,
                                            contextId = "internal"
                                        )
                                    ){
                                        posTransactionDialog.hide()
                                    }
                                },
                                leadingContent = { Icon(Icons.Default.Edit, contentDescription = null) }
                            )
                        }
                    }
                }
            }
        }
    }
}
