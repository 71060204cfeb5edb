/*
 * Shows a modal dialog for choosing a point of sale. The POS from posConfiguration always appears
 * first as a fixed entry, followed by a paged list of POS records from the master data API, sorted
 * by name in ascending order. Whether the dialog shows follows the Boolean state of the current
 * PosSelectDialog value. Picking any entry builds an Identifier from its id, name and number,
 * passes it to the dialog's callBack if one is set, and then calls onDismissRequest. The OK button
 * only calls onDismissRequest.
 */
package net.selsania.korona.pos.next.sharedPos.components.dialogs

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.paging.PagingSource
import app.cash.paging.compose.collectAsLazyPagingItems
import net.selsania.korona.pos.next.api.client.app.client.PosNextAppApiClient
import net.selsania.korona.pos.next.api.client.app.client.api.Master_dataApi
import net.selsania.korona.pos.next.model.app.message.Identifier
import net.selsania.korona.pos.next.model.app.message.PosConfiguration
import net.selsania.korona.pos.next.shared.components.NoOsk
import net.selsania.korona.pos.next.shared.components.verticalDragScrollLazy
import net.selsania.korona.pos.next.sharedPos.utils.nextPager

@Composable
fun PosSelectDialog(
    posSelectDialog: MutableState<PosSelectDialog>,
    posSelectDialogTranslations: PosSelectDialogTranslations,
    posConfiguration: MutableState<PosConfiguration?>,
    posNextAppApiClient: MutableState<PosNextAppApiClient?>,
    onDismissRequest: () -> Unit,
) {
    // visible is only updated inside the effect, which runs after composition. So the dialog opens
    // or closes one recomposition after a new PosSelectDialog value is assigned. The effect
    // restarts only when that value changes by equality.
    val visible = remember { mutableStateOf(false) }
    LaunchedEffect(posSelectDialog.value) {
        visible.value = posSelectDialog.value.state
    }
    if (visible.value) {
        NoOsk()
        // The dialog's own onDismissRequest is empty, so tapping outside or pressing back does not
        // close it. Only OK or picking an entry calls the caller's onDismissRequest.
        AlertDialog(
            onDismissRequest = { },
            confirmButton = {
                TextButton(onClick = {
                    onDismissRequest()
                }) {
                    Text(posSelectDialogTranslations.ok)
                }
            },
            modifier = Modifier.heightIn(max = 800.dp),
            icon = { Icon(Icons.Default.ShoppingCart, contentDescription = null) },
            title = { Text(posSelectDialogTranslations.pointOfSale) },
            text = {
                Column {
                    // nameSearch starts empty, so the first pager is created with no name filter.
                    val nameSearch = remember { mutableStateOf("") }
                    // The pager is keyed on nameSearch.value, so a different search text creates a
                    // new pager that starts again from the first page.
                    val pager = remember(nameSearch.value) {
                        // The page key is a 1-based page number, and a null key on the first load
                        // means page 1. For example, loading page 2 with results gives prevKey 1
                        // and nextKey 3.
                        nextPager(posNextAppApiClient.value) { params, client ->
                            val nextPage = params.key ?: 1
                            val response = client?.master_data?.getPos { page = nextPage
                                size = params.loadSize
                                sort = "name"
                                sortDirection = Master_dataApi.GetPosSortDirectionEnum.ASCENDING
                                // The name filter is only set when the search text is not empty;
                                // otherwise the request is not narrowed by name.
                                if(nameSearch.value.isNotEmpty()){
                                    name = nameSearch.value
                                }
                            }
                            // A null client or a missing 200 body gives an empty page. Because an
                            // empty result sets nextKey to null, paging stops there.
                            PagingSource.LoadResult.Page(
                                data = response?.response200Body?.results ?: emptyList(),
                                prevKey = if (nextPage == 1) null else nextPage - 1,
                                nextKey = if (!response?.response200Body?.results.isNullOrEmpty()) nextPage + 1 else null
                            )
                        }
                    }
                    Row() {
                        Column() {
                            // This row is the configured POS itself. Its name, number and id must
                            // all be non-null when the row is composed or clicked, because the
                            // code uses !! on them.
                            ListItem(headlineContent = {
                                Text(posConfiguration.value?.name!!, maxLines = 1, overflow = TextOverflow.Ellipsis, softWrap = false)
                            }, modifier = Modifier.clickable {
                                // The selection is reported before dismissing, so callBack sees
                                // the chosen Identifier while the dialog state is still unchanged.
                                posSelectDialog.value.callBack?.invoke(Identifier(posConfiguration.value?.id!!, posConfiguration.value?.name!!, posConfiguration.value?.number!!))
                                onDismissRequest()
                            }, supportingContent = {
                                Text(posConfiguration.value?.number!!, maxLines = 1, overflow = TextOverflow.Ellipsis, softWrap = false)
                            }, trailingContent = { Text(posSelectDialogTranslations.thisPos)})
                        }
                    }
                    HorizontalDivider()
                    // Reading items[i] inside the LazyColumn is what asks the pager to load
                    // further pages as the list scrolls.
                    val items = pager.collectAsLazyPagingItems()
                    // weight(1F) lets the list fill the height left under the fixed entry, within
                    // the 800.dp limit set on the dialog.
                    Row(Modifier.weight(1F)) {
                        Column(Modifier.weight(1F)) {
                            val lazyState = rememberLazyListState()
                            // The same lazyState is passed to both the modifier and the
                            // LazyColumn, so both work on one scroll position.
                            LazyColumn(modifier = Modifier.verticalDragScrollLazy(lazyListState = lazyState), state = lazyState) {
                                items(items.itemCount) { i ->
                                    val item = items[i]
                                    // items[i] can be null for a row that has not loaded yet; such
                                    // rows draw nothing.
                                    item?.let {
                                        ListItem(headlineContent = {
                                            Text(
                                                item.name!!,
                                                maxLines = 1,
                                                overflow = TextOverflow.Ellipsis,
                                                softWrap = false
                                            )
                                        }, modifier = Modifier.clickable {
                                            // This builds the same Identifier as the fixed entry,
                                            // so item.id, name and number must all be non-null for
                                            // a row to be selectable.
                                            posSelectDialog.value.callBack?.invoke(Identifier(item.id!!, item.name!!, item.number!!))
                                            onDismissRequest()
                                        }, supportingContent = {
                                            Text(
                                                item.number!!,
                                                maxLines = 1,
                                                overflow = TextOverflow.Ellipsis,
                                                softWrap = false
                                            )
                                        })
                                    }
                                }
                            }
                        }
                    }
                }
            }
        )
    }
}
