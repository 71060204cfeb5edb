/*
 * Renders a POS transactions screen inside PosViewWrapper, with a finish-date range filter,
 * point-of-sale and organizational-unit selection dialogs, and an optional side panel that draws a
 * print preview receipt block by block. Every dialog here is composed on each pass and is handed a
 * remembered MutableState holder, so opening or closing one means replacing that holder's value.
 * The date picker writes ISO instant strings into two filter states. Those filters, the dialog
 * states, the preview schema and the expanded flag all go to the support-content lambda.
 * PosTransactionDialog at the end gets the same transaction dialog state plus the error and
 * processing dialogs.
 */
package net.selsania.korona.pos.next.sharedPos.views.posTransaction

import androidx.compose.foundation.border
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.width
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.DatePickerDefaults
import androidx.compose.material3.DateRangePicker
import androidx.compose.material3.DateRangePickerDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SelectableDates
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDateRangePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.datetime.LocalTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime
import net.selsania.korona.pos.next.api.client.app.client.PosNextAppApiClient
import net.selsania.korona.pos.next.api.client.app.model.PrintPreviewSchema
import net.selsania.korona.pos.next.model.app.message.PosConfiguration
import net.selsania.korona.pos.next.shared.components.NoOsk
import net.selsania.korona.pos.next.shared.components.dialogs.ErrorDialog
import net.selsania.korona.pos.next.sharedPos.components.PosViewWrapper
import net.selsania.korona.pos.next.sharedPos.components.dialogs.CreditAuthorizationMessageDialog
import net.selsania.korona.pos.next.sharedPos.components.dialogs.OrganizationalUnitSelectDialog
import net.selsania.korona.pos.next.sharedPos.components.dialogs.OrganizationalUnitSelectDialogTranslations
import net.selsania.korona.pos.next.sharedPos.components.dialogs.PosSelectDialog
import net.selsania.korona.pos.next.sharedPos.components.dialogs.PosSelectDialogTranslations
import net.selsania.korona.pos.next.sharedPos.websocket.PosNextWebsocket

/**
 * Shows the POS transactions list with its date range filter, selection dialogs
 * and an optional print preview side panel.
 */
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
    backFunction: () -> Unit,
) {
    // Starts hidden with empty texts; remember keeps the holder across recompositions, so a value
    // set by a child dialog survives until it is replaced.
    val errorDialog = remember { mutableStateOf(ErrorDialog(false, "", "", "")) }

    // Hidden with no payload; the cancel callback below restores exactly this initial state.
    val organizationalUnitSelectDialog = remember { mutableStateOf(OrganizationalUnitSelectDialog(false, null)) }

    val posSelectDialog = remember { mutableStateOf(PosSelectDialog(false, null)) }

    val processingDialog = remember { mutableStateOf(ProcessingDialog(show = false)) }

    // Composed unconditionally; whether anything shows depends only on the state value passed in.
    ProcessingDialog(processingDialog = processingDialog)

    ErrorDialog(errorDialog = errorDialog)

    OrganizationalUnitSelectDialog(
        organizationalUnitSelectDialog = organizationalUnitSelectDialog,
        translations = OrganizationalUnitSelectDialogTranslations(
            organizationalUnit = translations.organizationalUnit,
            ok = translations.ok,
            name = translations.name,
            thisOrganizationalUnit = translations.thisOrganizationalUnit,
        ),
        posConfiguration = posConfiguration,
        posNextAppApiClient = posNextAppApiClient,
        cancel = remember {{
            // Assigns a fresh hidden instance rather than mutating the old one, so the state
            // change triggers recomposition.
            organizationalUnitSelectDialog.value = OrganizationalUnitSelectDialog(false, null)
        }},
    )

    // Open Pos Selection dialog
    PosSelectDialog(
        posSelectDialog = posSelectDialog,
        translations = PosSelectDialogTranslations(
            pointOfSale = translations.pointOfSale,
            ok = translations.ok,
            name = translations.name,
            thisPos = translations.thisPos,
        ),
        posConfiguration = posConfiguration,
        posNextAppApiClient = posNextAppApiClient,
        cancel = remember {{
            // Same reset pattern as the organizational unit dialog: a new hidden instance with a
            // null payload.
            posSelectDialog.value = PosSelectDialog(false, null)
        }},
    )

    // Filters on transaction finish date
    val filterFinishTimeStart = remember { mutableStateOf<String?>(null) }
    // Null means no bound on that side of the finish-time filter; both stay null until the picker
    // is confirmed with a start date.
    val filterFinishTimeEnd = remember { mutableStateOf<String?>(null) }
    val datePickerDialogVisible = remember { mutableStateOf(false) }

    // Recreated on every recomposition, but rememberDateRangePickerState only reads it when the
    // state is first created.
    val pastOnlyDates = object : SelectableDates {
        override fun isSelectableDate(utcTimeMillis: Long): Boolean {
            // Compares against the current wall clock in UTC millis. Today's UTC midnight is
            // always in the past, so today stays selectable, but every later day is disabled.
            return utcTimeMillis <= System.currentTimeMillis()
        }

        // Every year is offered; only individual days are restricted.
        override fun isSelectableYear(year: Int): Boolean {
            return true
        }
    }
    val dateRangePickerState = rememberDateRangePickerState(
        selectableDates = pastOnlyDates
    )

    // The picker state is remembered outside this block, so hiding and reopening the dialog keeps
    // the previous selection.
    if (datePickerDialogVisible.value) {
        NoOsk()
        AlertDialog(
            onDismissRequest = remember {{
                // Dismissing without confirming leaves both filter values unchanged.
                datePickerDialogVisible.value = false
            }},
            confirmButton = {
                Button({
                    // The picker reports epoch millis at UTC midnight. These are turned into a
                    // calendar date in UTC before the day bounds are built.
                    val startDate = dateRangePickerState.selectedStartDateMillis?.let{
                        kotlinx.datetime.Instant.fromEpochMilliseconds(
                            it
                        ).toLocalDateTime(TimeZone.UTC).date
                    }
                    filterFinishTimeStart.value = startDate?.let {
                        // Midnight of that calendar date is interpreted in the device's zone, not
                        // UTC. For a zone at UTC+2, the start instant is 22:00 UTC on the previous
                        // day, printed as an ISO-8601 string.
                        kotlinx.datetime.LocalDateTime(it, time = LocalTime(0, 0, 0, 0)).toInstant(
                            TimeZone.currentSystemDefault()
                        ).toString()
                    }
                    // With only a start picked, the end falls back to the start date, so the
                    // filter covers that single day. With nothing picked, both filters become null
                    // and the range is cleared.
                    val endDate = dateRangePickerState.selectedEndDateMillis?.let {
                        kotlinx.datetime.Instant.fromEpochMilliseconds(
                            it
                        ).toLocalDateTime(TimeZone.UTC).date
                    } ?: startDate

                    filterFinishTimeEnd.value = endDate?.let {
                        // The last representable nanosecond of the end date in local time makes
                        // the range include the whole end day.
                        kotlinx.datetime.LocalDateTime(it, time = LocalTime(23, 59, 59, 999999999)).toInstant(TimeZone.currentSystemDefault()).toString()
                    }
                    // Runs after both filters are written, so the next composition sees the new
                    // range together with the closed dialog.
                    datePickerDialogVisible.value = false
                }) {
                    Text(translations.ok)
                }
            },
            modifier = Modifier.heightIn(max = 800.dp),
            text = {
                DateRangePicker(
                    state = dateRangePickerState,
                    headline = {
                        DateRangePickerDefaults.DateRangePickerHeadline(
                            selectedStartDateMillis = dateRangePickerState.selectedStartDateMillis,
                            selectedEndDateMillis = dateRangePickerState.selectedEndDateMillis,
                            displayMode = dateRangePickerState.displayMode,
                            dateFormatter = remember { DatePickerDefaults.dateFormatter() },
                        )
                    },
                )
            },
        )
    }

    // State for transaction details dialog
    val scrollState = rememberScrollState()
    // Null means no side panel; any non-null schema is rendered in the panel built below.
    val printPreviewSchema = remember { mutableStateOf<PrintPreviewSchema?>(null) }
    // Passed to PosViewWrapper as supportContent and also to the support-content lambda, which can
    // toggle it.
    val expandedSupportContent = remember { mutableStateOf(false) }
    // The wrapper object is rebuilt on each recomposition, but every field is remembered, so
    // expanded ids, names and the manual-print flag persist. The same instance is shared by the
    // support-content lambda and the PosTransactionDialog call below.
    val posTransactionDialog = PosTransactionDialog(
        expandedId = remember { mutableStateOf<String?>(null) },
        expandedPos = remember { mutableStateOf<String?>(null) },
        expandedLastReceiptPrintedPosName = remember { mutableStateOf<String?>(null) },
        coroutineScopeManualPrint = rememberCoroutineScope(),
        processingManualPrint = remember { mutableStateOf(false) },
    )

    // The side panel is passed as null whenever printPreviewSchema is null, so the preview panel
    // exists only while a schema is set.
    PosViewWrapper(
        content = { PosTransactionsView_eKw1uXw_lambda_28(status, translations, this) },
        backFunction = backFunction,
        sidepanelContent = printPreviewSchema.value?.let { schema ->
            {
                // Fixed at 400 dp wide and full height; the border is applied before the shadow in
                // the modifier chain.
                Box(
                    Modifier
                        .fillMaxHeight()
                        .width(400.dp)
                        .border(1.dp, MaterialTheme.colorScheme.onSurface, shape = MaterialTheme.shapes.small)
                        .shadow(
                            elevation = 12.dp,
                            shape = MaterialTheme.shapes.small,
                        ),
                ) {
                    // The remembered scroll state is shared across schema changes. With
                    // reverseScrolling, a scroll value of 0 is the bottom end, so overflowing
                    // content initially shows its end.
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .verticalScroll(scrollState, reverseScrolling = true),
                    ) {
                        // Both min arguments are equal, so this is always 398: the 400 dp panel
                        // width minus two, matching the 1 dp border on each side.
                        val blockWidth = min(400.dp, 400.dp).value-2

                        // Blocks are laid out in schema order, each in its own full-width row
                        // centered horizontally.
                        for (block in schema.blocks) {
                            Row(
                                horizontalArrangement = Arrangement.Center,
                                modifier = Modifier.fillMaxWidth(),
                            ) {
                                // Only a text block sets a fixed canvas height and a cutAbove
                                // flag. Without one, the modifier is empty and cutAbove defaults
                                // to false. Line and barcode blocks are passed through unchanged,
                                // possibly null.
                                ReceiptBlockView(
                                    lineBlock = block.lineBlock,
                                    barcodeBlock = block.barcodeBlock,
                                    canvasModifier = if (block.textBlock != null) Modifier.height(block.textBlock!!.height) else Modifier,
                                    width = blockWidth,
                                    cutAbove = block.textBlock?.cutAbove ?: false,
                                )
                            }
                        }
                    }
                }
            }
        },
        supportContent = expandedSupportContent,
        offsetWidth = maxWidth,
        supportContentBorder = { PosTransactionsView_eKw1uXw_lambda_73(filterFinishTimeStart, filterFinishTimeEnd, status, posNextAppApiClient, translations, posSelectDialog, organizationalUnitSelectDialog, datePickerDialogVisible, posTransactionDialog, printPreviewSchema, expandedSupportContent, this) },
    )
    // Dialogs and states for transaction dialog actions
    PosTransactionDialog(
        translations = translations,
        posNextWebsocket = posNextWebsocket,
        posNextAppApiClient = posNextAppApiClient,
        posTransactionDialog = posTransactionDialog,
        errorDialog = errorDialog,
        processingDialog = processingDialog,
        snackbarHostCoroutineScope = snackbarHostCoroutineScope,
        snackbarHostState = snackbarHostState,
        creditAuthorizationMessageDialog = creditAuthorizationMessageDialog,
    )
}
