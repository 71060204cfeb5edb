/*
 * Compose screen that lists booked or parked point-of-sale transactions from a paged API, with a
 * number search and, for booked ones, filter chips for local or back-office source, point of sale,
 * organizational unit and a finish-date range. The top composable remembers the dialog states, the
 * date-range filter and the row selection, and passes them down to the content, the chips and the
 * dialogs, which all read and write the same MutableState objects. Any change to a search or
 * filter value is a remember key of the pager, so a new pager is built and the list reloads from
 * the first page. Tapping a row starts a print-preview load whose result feeds the wrapper's
 * support pane. The row's more button stores the row in the shared PosTransactionDialog holder,
 * and the dialog composed at the end of the screen reads it from there.
 */
package net.selsania.korona.pos.next.sharedPos.views.posTransaction

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Undo
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material.icons.filled.LocalParking
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DateRangePicker
import androidx.compose.material3.DateRangePickerState
import androidx.compose.material3.ElevatedFilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.SelectableDates
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.rememberDateRangePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.paging.compose.LazyPagingItems
import app.cash.paging.compose.collectAsLazyPagingItems
import io.ktor.util.encodeBase64
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atTime
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime
import net.selsania.korona.pos.next.api.client.app.client.PosNextAppApiClient
import net.selsania.korona.pos.next.api.client.app.model.PrintPreviewSchema
import net.selsania.korona.pos.next.api.client.app.model.ServicePagePosTransactionSchema
import net.selsania.korona.pos.next.model.app.message.Identifier
import net.selsania.korona.pos.next.model.app.message.PosConfiguration
import net.selsania.korona.pos.next.model.app.message.QuerySource
import net.selsania.korona.pos.next.shared.components.NoOsk
import net.selsania.korona.pos.next.shared.components.dialogs.ErrorDialog
import net.selsania.korona.pos.next.shared.components.dialogs.ErrorDialogTranslations
import net.selsania.korona.pos.next.shared.components.horizontalDragScroll
import net.selsania.korona.pos.next.shared.components.verticalDragScroll
import net.selsania.korona.pos.next.shared.components.verticalDragScrollLazy
import net.selsania.korona.pos.next.shared.utils.base64Image
import net.selsania.korona.pos.next.shared.utils.formatPrice
import net.selsania.korona.pos.next.shared.utils.toLocalFormat
import net.selsania.korona.pos.next.sharedPos.components.PosViewWrapper
import net.selsania.korona.pos.next.sharedPos.components.PosViewWrapperTranslations
import net.selsania.korona.pos.next.sharedPos.components.dialogs.CreditAuthorizationMessageDialog
import net.selsania.korona.pos.next.sharedPos.components.dialogs.OrganizationalUnitSelectDialog
import net.selsania.korona.pos.next.sharedPos.components.dialogs.OrganizationalUnitSelectDialogTranslations
import net.selsania.korona.pos.next.sharedPos.components.dialogs.PosSelectDialog
import net.selsania.korona.pos.next.sharedPos.components.dialogs.PosSelectDialogTranslations
import net.selsania.korona.pos.next.sharedPos.utils.nextPager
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
    creditAuthorizationMessageDialog: MutableState<CreditAuthorizationMessageDialog>,
    maxWidth: Dp,
    backFunction: () -> Unit
) {
    // The error dialog starts hidden with empty texts; the transaction dialog gets this state so
    // it can fill and show it.
    val errorDialog = remember { mutableStateOf(ErrorDialog(false, "", "", "")) }
    // Both select dialogs start hidden with no callback, and the filter chips replace this value
    // with a visible instance that carries the selection callback.
    val organizationalUnitSelectDialog = remember { mutableStateOf(OrganizationalUnitSelectDialog(false, null)) }
    val posSelectDialog = remember { mutableStateOf(PosSelectDialog(false, null)) }
    // Handed to the transaction dialog so long-running actions can show progress while it is
    // composed here at the top level.
    val processingDialog = remember { mutableStateOf(ProcessingDialog(false)) }

    ProcessingDialog(processingDialog)
    ErrorDialog(
        errorDialog,
        ErrorDialogTranslations(
            translations.warning
        )
    )
    // The last argument is a remembered close lambda that resets the state to hidden with no
    // callback, so a later chip click must set a fresh callback before the dialog opens again.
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

    // Same pattern as the organizational unit dialog: the chip row opens it with a callback that
    // writes the point-of-sale filter, and the remembered lambda hides it again.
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

    // The date-range filter lives here rather than in the content because the picker dialog's OK
    // button, which is composed here, writes it and the chip row inside the content reads and
    // clears it.
    val filterFinishTimeStart = remember { mutableStateOf<Instant?>(null) }
    val filterFinishTimeEnd = remember { mutableStateOf<Instant?>(null) }
    val datePickerDialogVisible = remember { mutableStateOf(false) }
    // The picker state is created outside the visibility check, so the last selected range is
    // still shown when the dialog is opened again.
    val dateRangePickerState = rememberDateRangePickerState(
        selectableDates = object : SelectableDates {

            // Every year is offered; the per-date check below is what limits the selection.
            override fun isSelectableYear(year: Int): Boolean {
                return true
            }

            // Only dates up to now can be picked
            override fun isSelectableDate(utcTimeMillis: Long): Boolean {
                return utcTimeMillis <= System.currentTimeMillis()
            }
        }
    )
    // The dialog is only composed while the flag is true; the date chip sets it and the OK button
    // or a dismiss clears it.
    if (datePickerDialogVisible.value) {
        NoOsk()
        AlertDialog(
            onDismissRequest = remember {
                {
                    // Dismissing only hides the dialog; the filter keeps whatever range was
                    // applied before.
                    datePickerDialogVisible.value = false
                }
            },
            confirmButton = {
                posTransactionsViewFilterButton(
                    dateRangePickerState = dateRangePickerState,
                    filterFinishTimeStart = filterFinishTimeStart,
                    filterFinishTimeEnd = filterFinishTimeEnd,
                    datePickerDialogVisible = datePickerDialogVisible,
                    translations = translations
                )
            },
            modifier = Modifier.heightIn(max = 800.dp),
            text = {
                posTransactionsViewDatePicker(
                    dateRangePickerState
                )
            }
        )
    }
    // Remembered at screen level so the preview image keeps its scroll position across
    // recompositions while the same preview is shown.
    val scrollState = rememberScrollState()
    // Null until a row is tapped and its preview loaded; while null the wrapper gets no support
    // content.
    val printPreviewSchema = remember { mutableStateOf<PrintPreviewSchema?>(null) }
    // Shared between the wrapper and the preview loader started by a row tap.
    val expandedSupportContent = remember { mutableStateOf(false) }
    val selectedSource = remember { mutableStateOf<QuerySource?>(null) }
    val selectedTransaction = remember { mutableStateOf<ServicePagePosTransactionSchema.Results?>(null) }
    val selectedStatus = remember { mutableStateOf<PosTransactionsStatusEnum?>(null) }
    // Coroutine scope of this screen; the holder below carries it so row taps can launch preview
    // loads that outlive a single list item.
    val scope = rememberCoroutineScope()
    // Visibility of the transaction dialog, false until a row's more button calls show on the
    // holder.
    val isShown = remember { mutableStateOf(false) }
    // This holder is rebuilt on every recomposition, but it is handed only remembered states, so
    // the body and the dialog below share the same source, selection, status and visibility.
    val posTransactionDialog = PosTransactionDialog(
        selectedSource,
        selectedTransaction,
        selectedStatus,
        scope,
        isShown,
    )

    // The wrapper gets the title, the back action, the optional preview pane and the transaction
    // list as its body.
    PosViewWrapper(
        PosViewWrapperTranslations(
            translations.back,
            translations.close
        ),
        {
            PosTransactionsStatusTitle(
                translations = translations, status = status
            )
        },
        backFunction,
        printPreviewSchema.value?.let { schema ->
            {
                PosTransactionsSearchImage(scrollState, schema)
            }
        },
        expandedSupportContent,
        maxWidth
    ) {
        // The content gets the same dialog states and the date filter, so chip clicks there open
        // the dialogs composed above.
        posTransactionsViewContent(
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
            expandedSupportContent = expandedSupportContent
        )
    }

    // Reads the selection that a row's more button stored in the holder and uses the error and
    // processing dialogs and the snackbar states set up above.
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

/**
 * One transaction row; it is only clickable when onClick is given, and the trailing slot shows the
 * gross total followed by the optional trailing content.
 */
@Composable
fun PosTransactionSchemaListItem(
    translations: PosTransactionsViewTranslations,
    posTransactionSchema: ServicePagePosTransactionSchema.Results,
    posTransactionStatusEnum: PosTransactionsStatusEnum?,
    onClick: (() -> Unit)? = null,
    trailingContent: (@Composable () -> Unit)? = null,
) {
    // Without an onClick the plain Modifier is used, so the row gets no click handling or ripple.
    val posTransactionSchemaListItemModifier = onClick?.let {
        Modifier.clickable { it() }
    } ?: Modifier

    ListItem(
        headlineContent = the@{ posTransactionNumberText(posTransactionSchema) },
        modifier = posTransactionSchemaListItemModifier,
        overlineContent = the@{ posTransactionDateCashierText(posTransactionSchema, translations) },
        leadingContent = the@{ posTransactionStatusIcon(posTransactionStatusEnum, posTransactionSchema) },
        trailingContent = the@{ posTransactionSchemaRow(posTransactionSchema, translations, trailingContent) },
    )
}

@Composable
private fun posTransactionsViewOkLabel(
    translations: PosTransactionsViewTranslations,
    scope: RowScope
) {
    Text(translations.ok)
}

/**
 * OK button of the date-range dialog; its click handler is remembered per picker state instead of
 * being rebuilt on every recomposition.
 */
@Composable
private fun posTransactionsViewFilterButton(
    dateRangePickerState: DateRangePickerState,
    filterFinishTimeStart: MutableState<Instant?>,
    filterFinishTimeEnd: MutableState<Instant?>,
    datePickerDialogVisible: MutableState<Boolean>,
    translations: PosTransactionsViewTranslations,
) {
    // Applies the selected range as whole days (start at midnight, end at 23:59:59) and closes the dialog.
    val posTransactionsViewFilterButtonOnClick = remember(dateRangePickerState) {
        {
            // Both ends must be picked: if the start or end is null the filter is left unchanged,
            // but the dialog is still closed below.
            dateRangePickerState.selectedStartDateMillis?.let { selectedStartDateMillis ->
                dateRangePickerState.selectedEndDateMillis?.let the@{ selectedEndDateMillis ->
                    val startOfDay = Instant
                        .fromEpochMilliseconds(selectedStartDateMillis)
                        .toLocalDateTime(TimeZone.UTC)
                        .date
                        .atTime(0, 0, 0)
                        .toInstant(TimeZone.currentSystemDefault())
                    // Same conversion for the end day at 23:59:59 local time, so picking one day
                    // for both ends gives a range of 86,399 seconds covering that whole local day.
                    val endOfDay = Instant
                        .fromEpochMilliseconds(selectedEndDateMillis)
                        .toLocalDateTime(TimeZone.UTC)
                        .date
                        .atTime(23, 59, 59)
                        .toInstant(TimeZone.currentSystemDefault())
                    // Writing both values changes two remember keys of the pager in the content,
                    // which rebuilds it and reloads the list with the new range.
                    filterFinishTimeStart.value = startOfDay
                    filterFinishTimeEnd.value = endOfDay
                }
            }
            // Runs whether or not a complete range was applied, so OK closes the dialog in every
            // case.
            datePickerDialogVisible.value = false
        }
    }

    TextButton(posTransactionsViewFilterButtonOnClick) the@{ posTransactionsViewOkLabel(translations, this) }
}

@Composable
private fun posTransactionsViewDatePicker(
    dateRangePickerState: DateRangePickerState
) {
    DateRangePicker(dateRangePickerState)
}

/*
 * Pieces of the transactions view: the title for the transaction status, the
 * print preview image, the number label and the search icon, plus the handler
 * that stores the trimmed number search.
 */

@Composable
private fun ColumnScope.PosTransactionsStatusTitle(
    status: PosTransactionsStatusEnum,
    translations: PosTransactionsViewTranslations,
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // The when has no else branch, so it must cover every entry of the status enum; a new
        // status needs its own title here or it will not compile.
        Text(
            when(status) {
                PosTransactionsStatusEnum.BOOKED -> translations.bookedTransactions
                PosTransactionsStatusEnum.PARKED -> translations.parkedTransactions
            },
            style = TextStyle(
                fontSize = 25.sp
            )
        )
    }
}

@Composable
private fun RowScope.PosTransactionsSearchImage(
    scrollState: ScrollState,
    schema: PrintPreviewSchema,
) {
    // The box fills the support pane and scrolls vertically with the screen-level scroll state, so
    // tall receipt images can be dragged through.
    Box(
        modifier = Modifier.fillMaxSize().verticalDragScroll(scrollState = scrollState),
    ) {
        // The preview bytes are encoded to base64 because the image helper takes base64 data.
        val b64Image = schema.image.data.byteArray.encodeBase64()

        base64Image(
            base64Data = b64Image,
            modifier = Modifier.fillMaxWidth()
        )
    }
}

/**
 * The stored value is a remember key of the pager, so each accepted keystroke builds a new pager
 * and reloads the list for the new number.
 */
private fun setNumberSearch(numberSearch: MutableState<String>, it: String) {
    val res =  it.trimIndent()
    numberSearch.value = res
}

@Composable
private fun PosTransactionsNumberLabel(translations: PosTransactionsViewTranslations) {
    Text(
        text = translations.number,
    )
}

@Composable
private fun PosTransactionsSearchIcon(translations: PosTransactionsViewTranslations) {
    Icon(
        imageVector = Icons.Default.Search,
        contentDescription = translations.search,
    )
}

// Filter and search controls of the transactions view: clear button, local/online
// labels, point-of-sale, organizational unit and date filter pieces.
@Composable
private fun clearSearchButton(numberSearch: MutableState<String>, translations: PosTransactionsViewTranslations) {
    // Setting an empty string also changes the pager key, so clearing the search reloads the list
    // without a number filter.
    IconButton(
        onClick = { numberSearch.value = "" }
    ) {
        Icon(
            Icons.Default.Clear,
            contentDescription = translations.clear
        )
    }
}

@Composable
private fun localText(translations: PosTransactionsViewTranslations) {
    Text(translations.local)
}

@Composable
private fun onlineText(translations: PosTransactionsViewTranslations) {
    Text(translations.online)
}

/**
 * Passed to the point-of-sale dialog as its selection callback; storing the identifier marks the
 * chip as selected and rebuilds the pager.
 */
private fun selectPointOfSale(filterPointOfSale: MutableState<Identifier?>, identifier: Identifier) {
    filterPointOfSale.value = identifier
}

@Composable
private fun pointOfSaleText(
    filterPointOfSale: MutableState<Identifier?>,
    translations: PosTransactionsViewTranslations
) {
    // Shows the chosen point of sale's name, or the generic label while no filter is set.
    Text(filterPointOfSale.value?.name ?: translations.pointOfSale)
}

@Composable
private fun pointOfSaleFilterIcon(
    translations: PosTransactionsViewTranslations,
) {
    Icon(Icons.Default.ArrowDropDown, contentDescription = translations.filter)
}

/**
 * Selection callback for the organizational unit dialog; like the point-of-sale one it changes a
 * pager key.
 */
private fun selectOrganizationalUnit(filterOrganizationalUnit: MutableState<Identifier?>, identifier: Identifier) {
    filterOrganizationalUnit.value = identifier
}

@Composable
private fun organizationalUnitText(
    filterOrganizationalUnit: MutableState<Identifier?>,
    translations: PosTransactionsViewTranslations
) {
    // Shows the chosen unit's name, or the generic label while no filter is set.
    Text(filterOrganizationalUnit.value?.name ?: translations.organizationalUnit)
}

@Composable
private fun organizationalUnitFilterIcon(
    translations: PosTransactionsViewTranslations,
) {
    Icon(Icons.Default.ArrowDropDown, contentDescription = translations.filter)
}

@Composable
private fun dateText(
    filterFinishTimeStart: MutableState<Instant?>,
    filterFinishTimeEnd: MutableState<Instant?>,
    translations: PosTransactionsViewTranslations
) {
    // Both ends are read here so the chip text and the chip's selected state agree: only a
    // complete range is shown as dates.
    val start = filterFinishTimeStart.value
    val end = filterFinishTimeEnd.value

    // With both ends set the label reads as start, the translated word for to, then end, each
    // formatted in the device zone; otherwise it falls back to the date label.
    Text(
        if (start != null && end != null) {
            start.toLocalDateTime(TimeZone.currentSystemDefault())
                .toLocalFormat(translations.currentLanguageTag, false) +
                " ${translations.to} " +
                end.toLocalDateTime(TimeZone.currentSystemDefault())
                    .toLocalFormat(translations.currentLanguageTag, false)
        } else {
            translations.date
        }
    )
}

@Composable
private fun dateFilterIcon(translations: PosTransactionsViewTranslations) {
    Icon(Icons.Default.ArrowDropDown, contentDescription = translations.filter)
}

@Composable
private fun FilterIcon(translations: PosTransactionsViewTranslations) {
    Icon(imageVector = Icons.Default.FilterList, contentDescription = translations.filter)
}

@Composable
private fun MoreIcon(translations: PosTransactionsViewTranslations) {
    Icon(imageVector = Icons.Default.MoreVert, contentDescription = translations.more)
}

/**
 * Trailing more button of a row; it does not load anything itself but stores the row's source,
 * data and status in the holder so the transaction dialog can show it.
 */
@Composable
private fun PosTransactionActions(
    posTransactionDialog: PosTransactionDialog,
    posTransactionSource: QuerySource,
    posTransactionSchema: ServicePagePosTransactionSchema.Results,
    status: PosTransactionsStatusEnum,
    translations: PosTransactionsViewTranslations
) {
    // The padding separates the button from the total shown before it in the trailing row.
    IconButton(
        onClick = {
            posTransactionDialog.show(
                posTransactionSource,
                posTransactionSchema,
                status
            )
        },
        modifier = Modifier.padding(start = 4.dp)
    ) {
        MoreIcon(translations)
    }
}

/**
 * One job at file level is shared by every row, so a tap on any row cancels the preview load
 * started by the previous tap and only the latest load can set the preview.
 */
private var printPreviewJob: Job? = null

/**
 * Renders one paged entry by index; taps load the print preview, and the trailing button opens the
 * transaction dialog.
 */
@Composable
private fun LazyItemScope.PosTransactionItem(
    pagingItems: LazyPagingItems<ServicePagePosTransactionSchema.Results>,
    translations: PosTransactionsViewTranslations,
    status: PosTransactionsStatusEnum,
    posNextAppApiClient: MutableState<PosNextAppApiClient?>,
    posTransactionSource: QuerySource,
    printPreviewSchema: MutableState<PrintPreviewSchema?>,
    expandedSupportContent: MutableState<Boolean>,
    posTransactionDialog: PosTransactionDialog,
    index: Int
) {
    // Reading through the paging items by index also tells the pager which position is being
    // shown, which is what triggers loading further pages; a null entry is a placeholder not yet
    // loaded.
    val posTransactionSchema = pagingItems[index]
    // Placeholders render nothing, so the row appears once its page has arrived.
    if (posTransactionSchema != null) {
        // The tap first cancels any earlier preview job, then starts a new one in the holder's
        // scope.
        PosTransactionSchemaListItem(
            translations = translations,
            posTransactionSchema = posTransactionSchema,
            posTransactionStatusEnum = status,
            onClick = {
                printPreviewJob?.cancel()
                // The view's scope, not the row's, so scrolling the row away keeps the load.
                printPreviewJob = posTransactionDialog.scope.launch {
                    // Given the client, the tapped row and its source, and the preview and
                    // expanded states, so the result can reach the wrapper's support pane.
                    loadPrintPreview(
                        posNextAppApiClient,
                        posTransactionSchema,
                        printPreviewSchema,
                        expandedSupportContent,
                        posTransactionSource
                    )
                }
            },
            trailingContent = {
                PosTransactionActions(
                    posTransactionDialog,
                    posTransactionSource,
                    posTransactionSchema,
                    status,
                    translations
                )
            }
        )
    }
}

/**
 * Not composable itself: it adds one lazy item per entry the paging items currently report, and
 * each item resolves its data when it is composed.
 */
private fun LazyListScope.PosTransactionItems(
    pagingItems: LazyPagingItems<ServicePagePosTransactionSchema.Results>,
    translations: PosTransactionsViewTranslations,
    status: PosTransactionsStatusEnum,
    posNextAppApiClient: MutableState<PosNextAppApiClient?>,
    posTransactionSource: QuerySource,
    printPreviewSchema: MutableState<PrintPreviewSchema?>,
    expandedSupportContent: MutableState<Boolean>,
    posTransactionDialog: PosTransactionDialog
) {
    // The count includes placeholders, so the list can be longer than the rows already loaded.
    items(pagingItems.itemCount) { index ->
        PosTransactionItem(
            pagingItems,
            translations,
            status,
            posNextAppApiClient,
            posTransactionSource,
            printPreviewSchema,
            expandedSupportContent,
            posTransactionDialog,
            index
        )
    }
}

/**
 * Horizontally scrollable row of filter chips for the transactions view.
 * Clicking an active chip clears its filter; clicking an inactive one opens the matching selection.
 */
@Composable
private fun filterChipsRow(
    filterOnline: MutableState<Boolean>,
    filterPointOfSale: MutableState<Identifier?>,
    filterOrganizationalUnit: MutableState<Identifier?>,
    filterFinishTimeStart: MutableState<Instant?>,
    filterFinishTimeEnd: MutableState<Instant?>,
    translations: PosTransactionsViewTranslations,
    posSelectDialog: MutableState<PosSelectDialog>,
    organizationalUnitSelectDialog: MutableState<OrganizationalUnitSelectDialog>,
    datePickerDialogVisible: MutableState<Boolean>,
) {
    // Own scroll state so the chip row can be dragged sideways when the chips are wider than the
    // screen.
    val filterScrollState = rememberScrollState()

    Row(
        modifier = Modifier.horizontalDragScroll(filterScrollState),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Local and online are both driven by one Boolean, so exactly one of the two chips is
        // selected at any time and clicking the selected one changes nothing.
        ElevatedFilterChip(
            selected = !filterOnline.value,
            onClick = {
                filterOnline.value = false
            },
            label = { localText(translations) },
        )

        // Switching to online changes the filterOnline key, which rebuilds the pager with the
        // back-office source.
        ElevatedFilterChip(
            selected = filterOnline.value,
            onClick = {
                filterOnline.value = true
            },
            label = { onlineText(translations) },
        )

        // Toggle behaviour: with a point of sale set, a click clears it; with none set, a click
        // opens the select dialog instead of changing the filter directly.
        ElevatedFilterChip(
            selected = filterPointOfSale.value != null,
            modifier = Modifier.padding(start = 8.dp),
            onClick = {
                if (filterPointOfSale.value != null) {
                    filterPointOfSale.value = null
                } else {
                    // The trailing lambda is the selection callback that the dialog calls with the
                    // chosen identifier.
                    posSelectDialog.value = PosSelectDialog(true) {
                        selectPointOfSale(filterPointOfSale, it)
                    }
                }
            },
            label = { pointOfSaleText(filterPointOfSale, translations) },
            trailingIcon = { pointOfSaleFilterIcon(translations) },
        )

        // Same toggle as the point-of-sale chip, but for the organizational unit filter and its
        // own dialog.
        ElevatedFilterChip(
            selected = filterOrganizationalUnit.value != null,
            modifier = Modifier.padding(start = 8.dp),
            onClick = {
                if (filterOrganizationalUnit.value != null) {
                    filterOrganizationalUnit.value = null
                } else {
                    organizationalUnitSelectDialog.value =
                        OrganizationalUnitSelectDialog(true) {
                            selectOrganizationalUnit(filterOrganizationalUnit, it)
                        }
                }
            },
            label = { organizationalUnitText(filterOrganizationalUnit, translations) },
            trailingIcon = { organizationalUnitFilterIcon(translations) },
        )

        // Counted as active only when both ends are set, matching the label logic and the OK
        // button, which writes both or neither.
        ElevatedFilterChip(
            selected = filterFinishTimeStart.value != null && filterFinishTimeEnd.value != null,
            modifier = Modifier.padding(start = 8.dp),
            onClick = {
                if (filterFinishTimeStart.value != null && filterFinishTimeEnd.value != null) {
                    // Clearing both ends changes two pager keys at once, and the list reloads
                    // without a date range.
                    filterFinishTimeStart.value = null
                    filterFinishTimeEnd.value = null
                } else {
                    // Opens the picker dialog composed in the top composable; the range is only
                    // written when its OK button is pressed with both ends picked.
                    datePickerDialogVisible.value = true
                }
            },
            label = {
                dateText(
                    filterFinishTimeStart,
                    filterFinishTimeEnd,
                    translations
                )
            },
            trailingIcon = { dateFilterIcon(translations) },
        )
    }
}

// Re-runs the transactions view with the same arguments.
@Composable
private fun posTransactionsViewUpdate(status: PosTransactionsStatusEnum, translations: PosTransactionsViewTranslations, posConfiguration: MutableState<PosConfiguration?>, posNextWebsocket: MutableState<PosNextWebsocket?>, posNextAppApiClient: MutableState<PosNextAppApiClient?>, snackbarHostCoroutineScope: MutableState<CoroutineScope?>, snackbarHostState: MutableState<SnackbarHostState?>, creditAuthorizationMessageDialog: MutableState<CreditAuthorizationMessageDialog>, maxWidth: Dp, backFunction: () -> Unit): Unit = PosTransactionsView(status, translations, posConfiguration, posNextWebsocket, posNextAppApiClient, snackbarHostCoroutineScope, snackbarHostState, creditAuthorizationMessageDialog, maxWidth, backFunction)

/**
 * Number as the row headline, kept to one line and cut with an ellipsis.
 */
@Composable
private fun posTransactionNumberText(posTransactionSchema: ServicePagePosTransactionSchema.Results): Unit = Text(posTransactionSchema.number, overflow = TextOverflow.Ellipsis, maxLines = 1)

// Finish time in the local format, followed by " - <cashier>" when a cashier name is known.
@Composable
private fun posTransactionDateCashierText(posTransactionSchema: ServicePagePosTransactionSchema.Results, translations: PosTransactionsViewTranslations): Unit = Text(posTransactionSchema.finishTime?.toLocalDateTime(TimeZone.currentSystemDefault())?.toLocalFormat(translations.currentLanguageTag).orEmpty() + (posTransactionSchema.cashier?.name?.let {
     " - $it"
} ?: ""), overflow = TextOverflow.Ellipsis, maxLines = 1)

/**
 * Parked status always gets the parking icon; otherwise the flags are checked in order voided,
 * reversal, canceled, so a transaction that is both voided and a reversal shows the delete icon,
 * and null flags count as false.
 */
@Composable
private fun posTransactionStatusIcon(posTransactionStatusEnum: PosTransactionsStatusEnum?, posTransactionSchema: ServicePagePosTransactionSchema.Results): Unit = Icon(when (posTransactionStatusEnum) {
    PosTransactionsStatusEnum.PARKED -> Icons.Default.LocalParking
    else -> when {
        posTransactionSchema.voided == true -> Icons.Default.Delete
        posTransactionSchema.reversal == true -> Icons.AutoMirrored.Filled.Undo
        posTransactionSchema.canceled == true -> Icons.Default.Block
        else -> Icons.Default.Check
    }
}, null)

/**
 * Trailing row of a list item: the total first, then the optional extra content such as the more
 * button.
 */
@Composable
private fun posTransactionSchemaRow(posTransactionSchema: ServicePagePosTransactionSchema.Results, translations: PosTransactionsViewTranslations, trailingContent: (@Composable () -> Unit)?): Unit = Row(verticalAlignment = Alignment.CenterVertically) {
    // Gross total formatted with the transaction's currency symbol and the translated divider.
    Text(posTransactionSchema.total.gross.formatPrice(posTransactionSchema.currency.symbol, translations.currencyDivider), overflow = TextOverflow.Ellipsis, maxLines = 1)
    if (trailingContent != null) {
        trailingContent()
    }
}

// Re-runs the transaction list item with the same arguments.
@Composable
private fun posTransactionSchemaListItemUpdate(translations: PosTransactionsViewTranslations, posTransactionSchema: ServicePagePosTransactionSchema.Results, posTransactionStatusEnum: PosTransactionsStatusEnum?, onClick: () -> Unit, trailingContent: (@Composable () -> Unit)?): Unit = PosTransactionSchemaListItem(translations, posTransactionSchema, posTransactionStatusEnum, onClick, trailingContent)

// Builds the transaction view: a search field, an optional booked-status filter
// row and the paged list of transactions, driven by the filter state and the pager.
@Composable
private fun ColumnScope.posTransactionsViewContent(
    filterFinishTimeStart: MutableState<Instant?>,
    filterFinishTimeEnd: MutableState<Instant?>,
    status: PosTransactionsStatusEnum,
    posNextAppApiClient: MutableState<PosNextAppApiClient?>,
    translations: PosTransactionsViewTranslations,
    posSelectDialog: MutableState<PosSelectDialog>,
    organizationalUnitSelectDialog: MutableState<OrganizationalUnitSelectDialog>,
    datePickerDialogVisible: MutableState<Boolean>,
    posTransactionDialog: PosTransactionDialog,
    printPreviewSchema: MutableState<PrintPreviewSchema?>,
    expandedSupportContent: MutableState<Boolean>
) {
    // Search and filter values owned by the content, kept across recompositions; the date-range
    // filter comes from the caller instead.
    val numberSearch = remember { mutableStateOf("") }
    val filterOnline = remember { mutableStateOf(false) }
    val filterPointOfSale = remember { mutableStateOf<Identifier?>(null) }
    val filterOrganizationalUnit = remember { mutableStateOf<Identifier?>(null) }

    // Derived on every recomposition from the online flag: local by default and back office once
    // the online chip is chosen.
    val source = if (filterOnline.value) {
        QuerySource.BACKOFFICE
    } else {
        QuerySource.LOCAL
    }
    val scope = rememberCoroutineScope()
    // Any change of these six values creates a new pager, which starts the list again from the
    // first page; the lambda gets the MutableState objects, so the loader reads their current
    // values when a page is requested.
    val pager = remember(
        filterOnline.value,
        numberSearch.value,
        filterPointOfSale.value,
        filterOrganizationalUnit.value,
        filterFinishTimeStart.value,
        filterFinishTimeEnd.value
    ) {
        // Built with the client value present when the pager is created, together with this
        // content's coroutine scope.
        nextPager(posNextAppApiClient.value, scope) { pageRequest, client ->
            loadPosTransactionsPage(
                params = pageRequest,
                client = client,
                status = status,
                posTransactionSource = source,
                numberSearch = numberSearch,
                filterPointOfSale = filterPointOfSale,
                filterOrganizationalUnit = filterOrganizationalUnit,
                filterFinishTimeStart = filterFinishTimeStart,
                filterFinishTimeEnd = filterFinishTimeEnd
            )
        }
    }
    // Collected as lazy paging items that the list below reads by index.
    val items = pager.collectAsLazyPagingItems()

    Row {
        // Weight 1 makes the search field take the full row width.
        Column(modifier = Modifier.weight(1f)) {
            TextField(
                value = numberSearch.value,
                onValueChange = { setNumberSearch(numberSearch, it) },
                modifier = Modifier
                    .fillMaxWidth(),
                label = { PosTransactionsNumberLabel(translations) },
                leadingIcon = { PosTransactionsSearchIcon(translations) },
                trailingIcon = { clearSearchButton(numberSearch, translations) },
                singleLine = true
            )
        }
    }
    // Filter chips only appear for booked transactions, so for parked ones the source stays local
    // and the point-of-sale, unit and date filters stay empty unless set elsewhere.
    if (status == PosTransactionsStatusEnum.BOOKED) {
        Row {
            ListItem(
                headlineContent = {
                    filterChipsRow(
                        filterOnline = filterOnline,
                        filterPointOfSale = filterPointOfSale,
                        filterOrganizationalUnit = filterOrganizationalUnit,
                        filterFinishTimeStart = filterFinishTimeStart,
                        filterFinishTimeEnd = filterFinishTimeEnd,
                        translations = translations,
                        posSelectDialog = posSelectDialog,
                        organizationalUnitSelectDialog = organizationalUnitSelectDialog,
                        datePickerDialogVisible = datePickerDialogVisible
                    )
                },
                leadingContent = { FilterIcon(translations) }
            )
        }
    }
    Row {
        Column(
            modifier = Modifier
                .weight(1f)
        ) {
            // The list state survives a pager rebuild, so after a filter change the scroll
            // position is kept while the new items load.
            val listState = rememberLazyListState()
            LazyColumn(
                modifier = Modifier
                    .verticalDragScrollLazy(listState),
                state = listState
            ) {
                // The source passed to the rows matches the one the pager was built with, so a
                // preview load uses the same source as the listed data.
                PosTransactionItems(
                    pagingItems = items,
                    translations = translations,
                    status = status,
                    posNextAppApiClient = posNextAppApiClient,
                    posTransactionSource = source,
                    printPreviewSchema = printPreviewSchema,
                    expandedSupportContent = expandedSupportContent,
                    posTransactionDialog = posTransactionDialog
                )
            }
        }
    }
}
