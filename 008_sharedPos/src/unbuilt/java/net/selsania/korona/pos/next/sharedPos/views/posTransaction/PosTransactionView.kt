package net.selsania.korona.pos.next.sharedPos.views.posTransaction

import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.SelectableDates
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.rememberDateRangePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

import net.selsania.korona.pos.next.api.client.app.client.PosNextAppApiClient
import net.selsania.korona.pos.next.api.client.app.model.PrintPreviewSchema
import net.selsania.korona.pos.next.model.app.message.PosConfiguration
import net.selsania.korona.pos.next.shared.components.NoOsk
import net.selsania.korona.pos.next.shared.components.dialogs.ErrorDialog
import net.selsania.korona.pos.next.shared.components.dialogs.ErrorDialogTranslations
import net.selsania.korona.pos.next.sharedPos.components.PosViewWrapper
import net.selsania.korona.pos.next.sharedPos.components.PosViewWrapperTranslations
import net.selsania.korona.pos.next.sharedPos.components.dialogs.CreditAuthorizationMessageDialog
import net.selsania.korona.pos.next.sharedPos.components.dialogs.OrganizationalUnitSelectDialog
import net.selsania.korona.pos.next.sharedPos.components.dialogs.OrganizationalUnitSelectDialogTranslations
import net.selsania.korona.pos.next.sharedPos.components.dialogs.PosSelectDialog
import net.selsania.korona.pos.next.sharedPos.components.dialogs.PosSelectDialogTranslations
import net.selsania.korona.pos.next.sharedPos.websocket.PosNextWebsocket

// Transactions screen: sets up the dialog states and lays out the screen and its dialogs.
@Composable
fun PosTransactionsView(
    status: PosTransactionsStatusEnum,
    translations: PosTransactionsViewTranslations,
    posConfiguration: MutableState<PosConfiguration?>,
    posNextWebsocket: MutableState<PosNextWebsocket?>,
    posNextAppApiClient: MutableState<PosNextAppApiClient?>,
    snackbarHostCoroutineScope: MutableState<CoroutineScope?>,
    snackbarHostState: MutableState<SnackbarHostState?>,
    creditAuthorizationMessageDialog: MutableState<CreditAuthorizationMessageDialog?>,
    maxWidth: Dp,
    backFunction: () -> Unit
) {
    // All four dialogs start hidden; later code shows one by replacing the whole value in its
    // state.
    val errorDialog = remember { mutableStateOf(ErrorDialog(false, "", "", "")) }
    val organizationalUnitSelectDialog = remember { mutableStateOf(OrganizationalUnitSelectDialog(false, null)) }
    val posSelectDialog = remember { mutableStateOf(PosSelectDialog(false, null)) }
    val processingDialog = remember { mutableStateOf(ProcessingDialog(false)) }

    ProcessingDialog(processingDialog)
    ErrorDialog(
        errorDialog,
        ErrorDialogTranslations(
            translations.warning
        )
    )
    // The remembered close lambda keeps the same instance across recompositions; closing both
    // hides the dialog and clears its value back to null.
    OrganizationalUnitSelectDialog(
        organizationalUnitSelectDialog,
        OrganizationalUnitSelectDialogTranslations(
            translations.organizationalUnit,
            translations.ok,
            translations.name,
            translations.thisOrganizationalUnit
        ),
        posConfiguration,
        posNextAppApiClient,
        remember { { organizationalUnitSelectDialog.value = OrganizationalUnitSelectDialog(false, null) } }
    )

    // Closing works as for the organizational unit dialog: hidden, value back to null.
    PosSelectDialog(
        posSelectDialog,
        PosSelectDialogTranslations(
            translations.pointOfSale,
            translations.ok,
            translations.name,
            translations.thisPos
        ),
        posConfiguration,
        posNextAppApiClient,
        remember { { posSelectDialog.value = PosSelectDialog(false, null) } }
    )

    // Both bounds start as null and are written only by the confirm button of the date range
    // picker.
    val filterFinishTimeStart = remember { mutableStateOf<Long?>(null) }
    val filterFinishTimeEnd = remember { mutableStateOf<Long?>(null) }
    val datePickerDialogVisible = remember { mutableStateOf(false) }
    val dateRangePickerState = rememberDateRangePickerState(
        selectableDates = object : SelectableDates {

            // Every year is offered; the date check below alone cuts off the future.
            override fun isSelectableYear(year: Int): Boolean {
                return true
            }

            // Only dates up to now can be picked
            override fun isSelectableDate(utcTimeMillis: Long): Boolean {
                // A picker date arrives as that day's midnight in UTC, so today stays selectable
                // while every later day is rejected.
                return utcTimeMillis <= System.currentTimeMillis()
            }
        }
    )
    if (datePickerDialogVisible.value) {
        NoOsk()
        AlertDialog(
            onDismissRequest = remember {
                {
                    // Dismissing only hides the picker and leaves filterFinishTimeStart and
                    // filterFinishTimeEnd as they were, so the filter last confirmed stays in
                    // effect.
                    datePickerDialogVisible.value = false
                }
            },
            confirmButton = {
                DateRangePickerConfirmButton(
                    dateRangePickerState = dateRangePickerState,
                    filterFinishTimeStart = filterFinishTimeStart,
                    filterFinishTimeEnd = filterFinishTimeEnd,
                    datePickerDialogVisible = datePickerDialogVisible,
                    translations = translations
                )
            },
            modifier = Modifier.heightIn(max = 800.dp),
            text = {
                DateRangePickerText(
                    dateRangePickerState
                )
            }
        )
    }
    val scrollState = rememberScrollState()
    // Starts as null, so no support content is offered until the body sets a schema.
    val printPreviewSchema = remember { mutableStateOf<PrintPreviewSchema?>(null) }
    val expandedSupportContent = remember { mutableStateOf(false) }
    val transactionFilter = remember { mutableStateOf<TransactionFilter?>(null) }
    val selectedTransaction = remember { mutableStateOf<PosTransactionApiResponse?>(null) }
    val selectedReceipt = remember { mutableStateOf<ReceiptObject?>(null) }
    val scope = rememberCoroutineScope()
    val isLoading = remember { mutableStateOf(false) }
    // This holder is rebuilt on every recomposition, but it is handed only remembered states, so
    // the body and the dialog below share the same filter, selection and loading flag.
    val posTransactionDialog = PosTransactionDialog(
        transactionFilter,
        selectedTransaction,
        selectedReceipt,
        scope,
        isLoading,
    )

    PosViewWrapper(
        PosViewWrapperTranslations(
            translations.back,
            translations.close
        ),
        {
            PosTransactionsContent(
                columnScope = this, translations = translations, status = status
            )
        },
        backFunction,
        printPreviewSchema.value?.let { schema ->
            {
                SupportContentRow(scrollState, schema, this)
            }
        },
        expandedSupportContent,
        maxWidth
    ) {
        PosTransactionsBody(
            filterFinishTimeStart = filterFinishTimeStart,
            filterFinishTimeEnd = filterFinishTimeEnd,
            status = status,
            posNextAppApiClient = posNextAppApiClient,
            translations = translations,
            posSelectDialog = posSelectDialog,
            organizationalUnitSelectDialog = organizationalUnitSelectDialog,
            datePickerDialogVisible = datePickerDialogVisible,
            posTransactionDialog = posTransactionDialog,
            printPreviewSchema = printPreviewSchema,
            transactionSupportIsShown = expandedSupportContent,
            columnScope = this
        )
    }

    // It gets the same posTransactionDialog as the body, so a transaction picked there opens here.
    // It also gets the error, processing and credit authorization dialog states to report through.
    PosTransactionDialog(
        translations = translations,
        posNextWebsocket = posNextWebsocket,
        posNextAppApiClient = posNextAppApiClient,
        posTransactionDialog = posTransactionDialog,
        errorDialog = errorDialog,
        processingDialog = processingDialog,
        snackbarHostCoroutineScope = snackbarHostCoroutineScope,
        snackbarHostState = snackbarHostState,
        creditAuthorizationMessageDialog = creditAuthorizationMessageDialog
    )
}
