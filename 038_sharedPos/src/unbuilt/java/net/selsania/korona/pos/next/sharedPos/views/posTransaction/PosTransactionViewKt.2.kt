package net.selsania.korona.pos.next.sharedPos.views.posTransaction

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.FilterAlt
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import app.cash.paging.compose.collectAsLazyPagingItems
import kotlinx.datetime.Instant
import net.selsania.korona.pos.next.api.client.app.client.PosNextAppApiClient
import net.selsania.korona.pos.next.model.app.message.Identifier
import net.selsania.korona.pos.next.model.app.message.QuerySource
import net.selsania.korona.pos.next.shared.components.verticalDragScrollLazy
import net.selsania.korona.pos.next.sharedPos.utils.nextPager

// Builds the transaction view: a search field, an optional booked-status filter
// row and the paged list of transactions, driven by the filter state and the pager.
@Composable
private fun ColumnScope.posTransactionsViewContent(
    filterFinishTimeStart: MutableState<Instant?>,
    filterFinishTimeEnd: MutableState<Instant?>,
    status: PosTransactionsStatusEnum,
    posNextAppApiClient: MutableState<PosNextAppApiClient>,
    translations: PosTransactionsViewTranslations,
    posSelectDialog: MutableState<Boolean>,
    organizationalUnitSelectDialog: MutableState<Boolean>,
    datePickerDialogVisible: MutableState<Boolean>,
    posTransactionDialog: PosTransactionDialog,
    printPreviewSchema: MutableState<Any?>,
    expandedSupportContent: MutableState<Any?>
) {
    // All filter state starts empty: no search text, local source, no point of sale and no
    // organizational unit. It survives recomposition but belongs to this composable only.
    val numberSearch = remember { mutableStateOf("") }
    val filterOnline = remember { mutableStateOf(false) }
    val filterPointOfSale = remember { mutableStateOf<Identifier?>(null) }
    val filterOrganizationalUnit = remember { mutableStateOf<Identifier?>(null) }

    // When the online filter is on, the query reads from the back office; otherwise it reads local
    // data. The same source is passed both to the query and to transactionsItems.
    val source = if (filterOnline.value) {
        QuerySource.BACKOFFICE
    } else {
        QuerySource.LOCAL
    }
    // The pager is rebuilt whenever one of these filter keys changes, so paging starts over for
    // the new filter. source follows filterOnline, which is already a key, so it needs no key of
    // its own.
    val pager = remember(
        filterOnline.value,
        numberSearch.value,
        filterPointOfSale.value,
        filterOrganizationalUnit.value,
        filterFinishTimeStart.value,
        filterFinishTimeEnd.value
    ) {
        nextPager(posNextAppApiClient.value) { client, pageRequest ->
            client.findPosTransactions(
                pageRequest = pageRequest,
                status = status,
                source = source,
                numberSearch = numberSearch.value,
                posId = filterPointOfSale.value,
                organizationalUnitId = filterOrganizationalUnit.value,
                finishTimeStart = filterFinishTimeStart.value,
                finishTimeEnd = filterFinishTimeEnd.value
            )
        }
    }
    val items = pager.collectAsLazyPagingItems()

    Row {
        Column(modifier = Modifier.weight(1f)) {
            TextField(
                value = numberSearch.value,
                onValueChange = { numberSearchChanged(numberSearch, it) },
                modifier = Modifier
                    .fillMaxWidth(),
                label = { searchLabel(translations) },
                leadingIcon = { Icon(Icons.Outlined.Search, null) },
                trailingIcon = { searchTrailingIcon(numberSearch) },
                singleLine = true
            )
        }
    }
    // The filter row is shown only for BOOKED. For other statuses, the online, point-of-sale and
    // unit filters stay at their defaults, so those lists are always queried locally.
    if (status == PosTransactionsStatusEnum.BOOKED) {
        Row {
            ListItem(
                headlineContent = {
                    bookedHeadline(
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
                leadingContent = { Icon(Icons.Outlined.FilterAlt, null) }
            )
        }
    }
    Row {
        Column(
            modifier = Modifier
                .weight(1f)
        ) {
            // The drag modifier and the LazyColumn share one list state, so dragging moves the
            // same scroll position the list shows.
            val listState = rememberLazyListState()
            LazyColumn(
                modifier = Modifier
                    .verticalDragScrollLazy(listState),
                state = listState
            ) {
                transactionsItems(
                    items = items,
                    translations = translations,
                    status = status,
                    posNextAppApiClient = posNextAppApiClient,
                    source = source,
                    printPreviewSchema = printPreviewSchema,
                    expandedSupportContent = expandedSupportContent,
                    posTransactionDialog = posTransactionDialog
                )
            }
        }
    }
}
