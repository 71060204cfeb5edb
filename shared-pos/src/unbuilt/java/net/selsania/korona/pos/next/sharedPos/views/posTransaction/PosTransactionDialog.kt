/*
 * Shows a dialog for one selected POS transaction and runs the follow-up actions it offers:
 * reopening a parked transaction over the websocket, reversing a booked one, or reprinting its
 * receipt in one of two formats. The composable reads the transaction, its status, the query
 * source and its visibility from a PosTransactionDialog state holder. The two private suspend
 * functions call the app API client with that source and report results only by writing the shared
 * MutableState holders for the error, processing and credit-authorization dialogs and the
 * snackbar. Each action click starts its own MainScope coroutine, so a request keeps running after
 * the dialog is hidden, either before the call (void) or after the response (reprint).
 */
package net.selsania.korona.pos.next.sharedPos.views.posTransaction

import androidx.compose.foundation.clickable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Star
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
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
import net.selsania.korona.pos.next.shared.components.dialogs.ErrorDialog
import net.selsania.korona.pos.next.sharedPos.components.dialogs.CreditAuthorizationMessageDialog
import net.selsania.korona.pos.next.sharedPos.utils.toMessageKey
import net.selsania.korona.pos.next.sharedPos.websocket.PosNextWebsocket

/**
 * Requests a reprint of the transaction in the given format and hides the dialog on every path,
 * including exceptions and a null response; only failures leave visible feedback, through
 * errorDialog.
 */
private suspend fun printTransaction(
    translations: PosTransactionsViewTranslations,
    errorDialog: MutableState<ErrorDialog?>,
    posNextAppApiClient: MutableState<PosNextAppApiClient?>,
    posTransactionDialog: PosTransactionDialog,
    posTransaction: ServicePagePosTransactionSchema.Results,
    format: PostPosTransactionsReprintFormatEnum
) {
    // If the client or its service is null, the safe calls give a null response without throwing,
    // which reaches the final else branch and just hides the dialog.
    val response = runCatching { posNextAppApiClient.value?.service?.postPosTransactionsReprint(
        posTransactionId = posTransaction.number,
    ) {
        // Maps the dialog's query source onto the request's source enum; when no source is set,
        // the request is sent with a null source.
        source = when (posTransactionDialog.source.value) {
            QuerySource.LOCAL -> PostPosTransactionsReprintSourceEnum.LOCAL
            QuerySource.BACKOFFICE -> PostPosTransactionsReprintSourceEnum.BACKOFFICE
            null -> null
        }
        this.format = format
        // Terminal receipt print mode is fixed at NONE for both formats the dialog offers.
        paymentTerminalReceiptPrintMode = PostPosTransactionsReprintPaymentTerminalReceiptPrintModeEnum.NONE
    } }.getOrElse {
        // Any thrown exception is logged, shown as the generic error, and returns early, so the
        // status checks below only ever see a completed call.
        Napier.e("Transaction Reprint API Request failed", it)
        errorDialog.value = ErrorDialog(true,
            translations.error,
            translations.unknownError,
            translations.ok
        )
        posTransactionDialog.hide()
        return
    }

    // Branches are tried in order: 200 just closes, 400 tries to show the server's message, any
    // other non-2xx shows the generic error, and other 2xx codes or a null response just close.
    // For example, 204 passes isSuccess() and lands in the last branch.
    if (response?.httpStatus == HttpStatusCode.OK) {
        posTransactionDialog.hide()
    } else if (response?.httpStatus == HttpStatusCode.BadRequest) {
        errorDialog.value = ErrorDialog(true,
            translations.error,
            response.response400Body?.cause?.let {
                // The 400 body's cause becomes a message key, wrapped by EnumWrapper and looked up
                // in the translations; a missing body, cause or translation each fall back to
                // unknownError.
                translations.serverMessageKey(with(EnumWrapper) { it.toMessageKey().wrap() })
                    ?: translations.unknownError
            } ?: translations.unknownError,
            translations.ok
        )
        posTransactionDialog.hide()
    } else if (response?.httpStatus?.isSuccess() == false) {
        errorDialog.value = ErrorDialog(true,
            translations.error,
            translations.unknownError,
            translations.ok
        )
        posTransactionDialog.hide()
    } else {
        posTransactionDialog.hide()
    }
}

/**
 * Sends a void request with the given action, showing a processing dialog while it runs and
 * mapping the outcome to a snackbar or error dialog.
 */
private suspend fun voidTransaction(
    translations: PosTransactionsViewTranslations,
    posNextAppApiClient: MutableState<PosNextAppApiClient?>,
    posTransactionDialog: PosTransactionDialog,
    posTransaction: ServicePagePosTransactionSchema.Results,
    action: PostPosTransactionsVoidActionEnum,
    errorDialog: MutableState<ErrorDialog?>,
    processingDialog: MutableState<ProcessingDialog?>,
    snackbarHostCoroutineScope: MutableState<CoroutineScope?>,
    snackbarHostState: MutableState<SnackbarHostState?>,
    creditAuthorizationMessageDialog: MutableState<CreditAuthorizationMessageDialog?>
) {
    // The transaction dialog closes before the request, so only the processing dialog is visible
    // while waiting.
    posTransactionDialog.hide()
    processingDialog.value = ProcessingDialog(
        isShown = true,
        title = translations.reverseDialogTitle,
        message = translations.reverseDialogMessage
    )

    // A null client or service gives a null result, which the else branch below handles by
    // clearing the dialogs without any message.
    runCatching {
        posNextAppApiClient.value?.service?.postPosTransactionsVoid(
            posTransactionId = posTransaction.number
        ) {
            source = when (posTransactionDialog.source.value) {
                QuerySource.LOCAL -> PostPosTransactionsVoidSourceEnum.LOCAL
                QuerySource.BACKOFFICE -> PostPosTransactionsVoidSourceEnum.BACKOFFICE
                null -> null
            }
            this.action = action
        }
    }.onSuccess {
        // Every branch hides the processing dialog and replaces creditAuthorizationMessageDialog
        // with a freshly constructed default instance; the 200, 400 and non-success branches add
        // their own feedback on top.
        when {
            it?.httpStatus == HttpStatusCode.OK -> {
                processingDialog.value = ProcessingDialog(
                    isShown = false
                )
                creditAuthorizationMessageDialog.value = CreditAuthorizationMessageDialog()
                // Runs in the snackbar host's scope; if that scope is null, no snackbar is shown.
                // Any snackbar already on screen is dismissed first, and the new one is
                // Indefinite, so it stays until the user acts on it or dismisses it.
                snackbarHostCoroutineScope.value?.launch {
                    snackbarHostState.value?.currentSnackbarData?.dismiss()
                    snackbarHostState.value?.showSnackbar(
                        message = translations.reverseSuccess,
                        actionLabel = translations.duplicateTransaction,
                        withDismissAction = true,
                        duration = SnackbarDuration.Indefinite
                    )
                }
            }
            it?.httpStatus == HttpStatusCode.BadRequest -> {
                processingDialog.value = ProcessingDialog(
                    isShown = false
                )
                creditAuthorizationMessageDialog.value = CreditAuthorizationMessageDialog()
                // Uses the same lookup as the reprint path: cause, then message key, then
                // translation, with unknownError for any missing step.
                errorDialog.value = ErrorDialog(
                    isShown = true,
                    title = translations.error,
                    message = it.response400Body?.cause?.let { messageKeyEnumSchema ->
                        translations.serverMessageKey(
                            with(EnumWrapper) { messageKeyEnumSchema.toMessageKey().wrap() }
                        ) ?: translations.unknownError
                    } ?: translations.unknownError,
                    confirmButtonText = translations.ok
                )
            }
            // Covers any non-2xx status other than 400; null responses do not reach it.
            it?.httpStatus?.isSuccess() == false -> {
                processingDialog.value = ProcessingDialog(
                    isShown = false
                )
                creditAuthorizationMessageDialog.value = CreditAuthorizationMessageDialog()
                errorDialog.value = ErrorDialog(
                    isShown = true,
                    title = translations.error,
                    message = translations.unknownError,
                    confirmButtonText = translations.ok
                )
            }
            else -> {
                // Reached for a null result or a 2xx status other than 200; only the dialogs are
                // cleared.
                processingDialog.value = ProcessingDialog(
                    isShown = false
                )
                creditAuthorizationMessageDialog.value = CreditAuthorizationMessageDialog()
            }
        }
    }.onFailure {
        // Thrown exceptions are logged and shown as the generic error after clearing the
        // processing dialog.
        Napier.e("Transaction Reversal API Request failed", it)
        processingDialog.value = ProcessingDialog(
            isShown = false,
        )
        creditAuthorizationMessageDialog.value = CreditAuthorizationMessageDialog()
        errorDialog.value = ErrorDialog(
            isShown = true,
            title = translations.error,
            message = translations.unknownError,
            confirmButtonText = translations.ok
        )
    }
}

/**
 * Receives the state holders rather than their values so the action coroutines can update the
 * dialogs after this composition has moved on.
 */
@Composable
fun PosTransactionDialog(
    translations: PosTransactionsViewTranslations,
    posNextWebsocket: MutableState<PosNextWebsocket?>,
    posNextAppApiClient: MutableState<PosNextAppApiClient?>,
    posTransactionDialog: PosTransactionDialog,
    errorDialog: MutableState<ErrorDialog?>,
    processingDialog: MutableState<ProcessingDialog?>,
    snackbarHostCoroutineScope: MutableState<CoroutineScope?>,
    snackbarHostState: MutableState<SnackbarHostState?>,
    creditAuthorizationMessageDialog: MutableState<CreditAuthorizationMessageDialog?>
) {
    // switch visible on and off depending on state
    var visible by remember { mutableStateOf(false) }
    // The local visible flag follows isShown through this effect, which restarts each time the
    // value changes, so visibility is driven only by the state holder.
    LaunchedEffect(posTransactionDialog.isShown.value) {
        visible = posTransactionDialog.isShown.value
    }

    if (visible) {
        // Tapping outside or pressing back calls hide() on the state holder, and the change then
        // flows back through the effect above.
        Dialog(onDismissRequest = { posTransactionDialog.hide() }) {
            // Draw a rectangle shape with rounded corners inside the dialog
            Card(
                shape = RoundedCornerShape(16.dp),
            ) {
                IconButton(
                    modifier = Modifier.align(Alignment.End),
                    onClick = {
                        posTransactionDialog.hide()
                    },
                ) {
                    Icon(Icons.Default.Close, contentDescription = "Localized description")
                }

                // When no transaction is set, the card shows only the close button.
                posTransactionDialog.posTransaction.value?.let { posTransaction ->
                    PosTransactionSchemaListItem(
                        translations = translations,
                        posTransactionSchema = posTransaction,
                        status = posTransactionDialog.posTransactionStatusEnum.value
                    )
                    HorizontalDivider()

                    // The offered actions depend on status: PARKED offers editing, BOOKED offers
                    // reversal and two reprints, and no status offers nothing beyond the
                    // transaction summary.
                    when (posTransactionDialog.posTransactionStatusEnum.value) {
                        PosTransactionsStatusEnum.PARKED -> {
                            ListItem(
                                modifier = Modifier.clickable {
                                    // Sends an OpenPosTransactionAction with the transaction id
                                    // and "internal"; the dialog is hidden in the lambda passed to
                                    // send, and nothing happens when no websocket is set.
                                    posNextWebsocket.value?.send(
                                        OpenPosTransactionAction(
                                            posTransaction.id,
                                            "internal"
                                        )
                                    ) {
                                        posTransactionDialog.hide()
                                    }
                                },
                                headlineContent = { Text(translations.edit) },
                                leadingContent = { Icon(Icons.Default.Edit, contentDescription = null) },
                            )
                        }

                        PosTransactionsStatusEnum.BOOKED -> {

                            ListItem(
                                modifier = Modifier.clickable {
                                    // Each click creates a new MainScope coroutine not tied to the
                                    // composition, so the request survives the dialog closing; the
                                    // dialog hides before the call, which limits repeated clicks.
                                    MainScope().launch {
                                        // Requests a REVERSE void for the booked transaction.
                                        voidTransaction(
                                            translations = translations,
                                            posNextAppApiClient = posNextAppApiClient,
                                            posTransactionDialog = posTransactionDialog,
                                            posTransaction = posTransaction,
                                            action = PostPosTransactionsVoidActionEnum.REVERSE,
                                            errorDialog = errorDialog,
                                            processingDialog = processingDialog,
                                            snackbarHostCoroutineScope = snackbarHostCoroutineScope,
                                            snackbarHostState = snackbarHostState,
                                            creditAuthorizationMessageDialog = creditAuthorizationMessageDialog
                                        )
                                    }
                                },
                                headlineContent = { Text(translations.reverseOrVoid) },
                                leadingContent = { Icon(Icons.Default.Delete, contentDescription = null) },
                            )
                            HorizontalDivider()
                            ListItem(
                                modifier = Modifier.clickable {
                                    // Reprint clicks also start detached coroutines; the dialog
                                    // stays open until the response arrives, so a second click
                                    // meanwhile starts another request.
                                    MainScope().launch {
                                        // Reprints the transaction as an A4 receipt.
                                        printTransaction(
                                            translations = translations,
                                            errorDialog = errorDialog,
                                            posNextAppApiClient = posNextAppApiClient,
                                            posTransactionDialog = posTransactionDialog,
                                            posTransaction = posTransaction,
                                            format = PostPosTransactionsReprintFormatEnum.A4_RECEIPT
                                        )
                                    }
                                },
                                headlineContent = { Text(translations.printReceiptCopy) },
                                leadingContent = { Icon(Icons.Default.Info, contentDescription = null) },
                            )
                            ListItem(
                                modifier = Modifier.clickable {
                                    MainScope().launch {
                                        // Reprints the transaction as a gift receipt.
                                        printTransaction(
                                            translations = translations,
                                            errorDialog = errorDialog,
                                            posNextAppApiClient = posNextAppApiClient,
                                            posTransactionDialog = posTransactionDialog,
                                            posTransaction = posTransaction,
                                            format = PostPosTransactionsReprintFormatEnum.GIFT_RECEIPT
                                        )
                                    }
                                },
                                headlineContent = { Text(translations.printGiftReceipt) },
                                leadingContent = { Icon(Icons.Default.Star, contentDescription = null) },
                            )
                        }

                        // Without a status, no action rows are shown.
                        null -> {}
                    }
                }
            }
        }
    }
}
