/*
 * Shows a paged, name-sorted list of customers, lets the operator filter it by customer number,
 * view one customer in an info box and assign a customer over the websocket. Each change to the
 * search text rebuilds the pager, so loading starts again from page 1 with the new filter. Tapping
 * a row stores that customer in state held outside the wrapper's content, and the wrapper uses
 * that state to build its info box. The row's trailing button sends a set-customer action and then
 * leaves the screen through backFunction.
 */
package net.selsania.korona.pos.next.posClient.views.posView.customers

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Apartment
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Login
import androidx.compose.material.icons.filled.Numbers
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.paging.PagingSource

import app.cash.paging.compose.collectAsLazyPagingItems

import cafe.adriel.lyricist.LocalStrings

import kotlin.text.trimIndent

import net.selsania.korona.pos.next.api.client.app.client.api.Master_dataApi
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageCustomerSchema
import net.selsania.korona.pos.next.model.app.message.Reference
import net.selsania.korona.pos.next.model.app.message.SetCustomerAction
import net.selsania.korona.pos.next.posClient.PosUI
import net.selsania.korona.pos.next.posClient.utils.InfoBox
import net.selsania.korona.pos.next.posClient.utils.InfoBoxItem
import net.selsania.korona.pos.next.sharedPos.components.PosViewWrapper
import net.selsania.korona.pos.next.sharedPos.components.PosViewWrapperTranslations
import net.selsania.korona.pos.next.posClient.views.posView.PosView
import net.selsania.korona.pos.next.shared.components.verticalDragScrollLazy
import net.selsania.korona.pos.next.sharedPos.utils.nextPager

@Composable
fun PosView.PosViewCustomers(posUI: PosUI, maxWidth: Dp, backFunction: () -> Unit) {
    // The selected customer; while it is null no info box content is passed to the wrapper, and
    // expandedSupportingContent controls whether that content is shown.
    val infoSchema = remember { mutableStateOf<MasterDataPageCustomerSchema.Results?>(null) }
    val expandedSupportingContent = remember { mutableStateOf(false) }
    PosViewWrapper(
        PosViewWrapperTranslations(LocalStrings.current.back, LocalStrings.current.close),
        { Text(LocalStrings.current.customers) },
        backFunction,
        infoSchema.value?.let { schema ->
            {
                // Builds four rows from the selected customer, with the display name coming from
                // the private name helper at the end of this file.
                InfoBox(schema) {
                    add { InfoBoxItem(Icons.Default.Person, LocalStrings.current.name, name(it)) }
                    add { InfoBoxItem(Icons.Default.Numbers, LocalStrings.current.number, it.number) }
                    add { InfoBoxItem(Icons.Default.Phone, LocalStrings.current.phone, it.phone) }
                    add { InfoBoxItem(Icons.Default.Apartment, LocalStrings.current.company, it.company) }
                }
            }
        },
        expandedSupportingContent,
        maxWidth
    ) {
        // Search text for the number filter; it is the pager's remember key, so each edit throws
        // away the old pager and its loaded pages.
        val numberSearch = remember { mutableStateOf("") }

        val scope = rememberCoroutineScope()
        val pager = remember(numberSearch.value) {
            nextPager(posUI.posNextAppApiClient.value, scope) { pageParam, client ->
                val page = pageParam.key ?: 1
                // The first load has no key, so it falls back to page 1. If the client is null the
                // response is null and the page below comes back empty.
                val response = client?.master_data?.getCustomer {
                    this.page = page
                    size = pageParam.loadSize
                    sort = "name"
                    sortDirection = Master_dataApi.GetCustomerSortDirectionEnum.ASCENDING
                    // The number filter is only sent when text was entered; empty text lists all
                    // customers.
                    if (numberSearch.value.isNotEmpty()) {
                        number = numberSearch.value
                    }
                }

                // For example, page 1 with 20 results gives prevKey null and nextKey 2. A page
                // with no results, or a failed or missing response, gives nextKey null, which ends
                // paging.
                PagingSource.LoadResult.Page(
                    data = response?.response200Body?.results ?: emptyList(),
                    prevKey = if (page == 1) null else page - 1,
                    nextKey = if (response?.response200Body?.results.isNullOrEmpty()) null
                    else page + 1
                )
            }
        }
        pager.collectAsLazyPagingItems().also { pagingItems ->
            Row {
                Column {
                    // trimIndent drops the leading indentation of the typed line, and input of
                    // only whitespace becomes empty. The close button clears the text, which
                    // brings back the unfiltered list.
                    TextField(
                        value = numberSearch.value,
                        onValueChange = { numberSearch.value = it.trimIndent() },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text(LocalStrings.current.number) },
                        leadingIcon = { Icon(Icons.Default.Numbers, null) },
                        trailingIcon = {
                            IconButton(onClick = { numberSearch.value = "" }) {
                                Icon(Icons.Default.Close, null)
                            }
                        },
                        singleLine = true
                    )
                }
            }
            Row {
                // weight(1f) gives the list the remaining width of its row.
                Column(Modifier.weight(1f)) {
                    val state = rememberLazyListState()
                    // The same list state goes to the drag-scroll modifier and to the list, so
                    // dragging moves this list.
                    LazyColumn(
                        modifier = Modifier
                            .verticalDragScrollLazy(state),
                        state = state
                    ) {
                        // Indexing pagingItems makes Paging load further pages as the end is
                        // reached; null placeholders draw no row.
                        items(pagingItems.itemCount) { index ->
                            pagingItems[index]?.also { schema ->
                                ListItem(
                                    headlineContent = {
                                        Text(
                                            text = name(schema),
                                            overflow = TextOverflow.Ellipsis,
                                            maxLines = 1
                                        )
                                    },
                                    modifier = Modifier
                                        .clickable {
                                            // Sets both values together so the wrapper builds the
                                            // info box for this customer and shows it expanded.
                                            infoSchema.value = schema
                                            expandedSupportingContent.value = true
                                        },
                                    trailingContent = {
                                        IconButton(
                                            onClick = {
                                                posUI.posWebsocket.value?.send(
                                                    SetCustomerAction("internal", Reference.Id(schema.id!!))
                                                ) { backFunction() }
                                            }
                                        ) {
                                            // The surrounding button sends SetCustomerAction with
                                            // the customer's id, passing backFunction as the
                                            // trailing lambda of send. Nothing is sent while the
                                            // websocket value is null.
                                            Icon(Icons.Default.Login, null)
                                        }
                                    }
                                )
                            }
                        }
                    }
                }

            }
        }
    }
}

/**
 * Joins first and last name with a space, using an empty string for a missing part: "Ana" with no
 * last name gives "Ana ". Only when both are null does it fall back to the company.
 */
private fun name(schema: MasterDataPageCustomerSchema.Results): String =
    if (schema.firstname == null && schema.lastname == null)
        /**
         * The company is converted with toString; if it is also null, the name is an empty string.
         */
        schema.company?.toString() ?: ""
    else
        "${schema.firstname ?: ""} ${schema.lastname ?: ""}"
