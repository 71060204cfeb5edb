/*
 * Shows a modal picker for a point of sale, with the current configuration pinned at the top and a
 * paged, name-sorted list below it loaded through the app API client. The caller opens it by
 * assigning a new PosSelectDialog value with state true and a callback, and a LaunchedEffect
 * copies that flag into local visibility. Picking any row hands an Identifier built from id, name
 * and number to the callback, then calls onDismissRequest. The dialog never clears its own flag,
 * so it stays open until the caller assigns a value whose state is false.
 */
package net.selsania.korona.pos.next.sharedPos.components.dialogs

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PointOfSale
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
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.cash.paging.compose.collectAsLazyPagingItems
import net.selsania.korona.pos.next.api.client.app.client.PosNextAppApiClient
import net.selsania.korona.pos.next.model.app.message.Identifier
import net.selsania.korona.pos.next.model.app.message.PosConfiguration
import net.selsania.korona.pos.next.shared.components.NoOsk
import net.selsania.korona.pos.next.shared.components.verticalDragScrollLazy
import net.selsania.korona.pos.next.sharedPos.utils.nextPager

/**
 * Open request plus selection callback. The composable reacts only when the MutableState holding
 * this receives a different value. Assign a copy, such as copy(state = true, callBack = ...);
 * setting state in place on the same instance triggers nothing.
 */
data class PosSelectDialog(
    var state: Boolean = false,
    val callBack: ((net.selsania.korona.pos.next.model.app.message.Identifier) -> Unit)? = null
)


/**
 * While visible, posConfiguration must hold a configuration whose id, name and number are
 * non-null, because the pinned row dereferences them with !!. posNextAppApiClient may hold null,
 * in which case loadPosPage yields an empty page and the list stays empty.
 */
@Composable
@Suppress("LongMethod", "LongParameterList")
fun PosSelectDialog(
    posSelectDialog: MutableState<PosSelectDialog>,
    translations: PosSelectDialogTranslations,
    posConfiguration: MutableState<PosConfiguration?>,
    posNextAppApiClient: MutableState<PosNextAppApiClient?>,
    onDismissRequest : () -> Unit,
) {
    /**
     * Changed only by the effect below, so it follows posSelectDialog.state after the effect runs
     * rather than in the same composition.
     */
    val visible = remember {
        mutableStateOf(false)
    }

    /**
     * Keyed on the whole holder value, so it reruns for any non-equal assignment, including one
     * that only replaces the callback.
     */
    LaunchedEffect(posSelectDialog.value) {
        visible.value = posSelectDialog.value.state
    }

    if (visible.value) {
        NoOsk()
        AlertDialog(
            // Dismissing from outside is ignored; only the confirm button closes the dialog
            onDismissRequest = {
            },
            confirmButton = {
                TextButton(onClick = {
                    onDismissRequest()
                }) {
                    Text(translations.ok)
                }
            },
            modifier = Modifier
                .heightIn(max = 800.dp),
            icon = {
                Icon(Icons.Default.PointOfSale, translations.pointOfSale)
            },
            title = {
                Text(translations.pointOfSale)
            },
            text = {
                Column {
                    // Starts empty, which makes loadPosPage send no name filter.
                    val nameSearch = remember {
                        mutableStateOf("")
                    }

                    // Tied to this part of the composition and handed to nextPager for its loading
                    // work.
                    val scope = rememberCoroutineScope()
                    // Keyed on the search text, so a new pager is built whenever the text changes.
                    // The client is read from posNextAppApiClient only at that moment, while the
                    // load lambda reads nameSearch each time it runs.
                    val posPager = remember(nameSearch.value) {
                        nextPager(posNextAppApiClient.value, scope) { params, client ->
                            loadPosPage(params, client, nameSearch)
                        }
                    }

                    Row {
                        Column {
                            // Pinned entry for the configuration this device runs with, shown
                            // regardless of the list's contents and marked with
                            // translations.thisPos.
                            ListItem(
                                modifier = Modifier
                                    .clickable {
                                        // The callback is optional; without one, a click only
                                        // calls onDismissRequest.
                                        posSelectDialog.value.callBack?.invoke(
                                            Identifier(
                                                id = posConfiguration.value?.id!!,
                                                name = posConfiguration.value?.name!!,
                                                number = posConfiguration.value?.number!!
                                            )
                                        )
                                        onDismissRequest()
                                    },
                                headlineContent = {
                                    Text(
                                        text = posConfiguration.value?.name!!,
                                        overflow = TextOverflow.Ellipsis,
                                        maxLines = 1
                                    )
                                },
                                supportingContent = {
                                    Text(
                                        text = posConfiguration.value?.number!!,
                                        overflow = TextOverflow.Ellipsis,
                                        maxLines = 1
                                    )
                                },
                                trailingContent = {
                                    Text(
                                        translations.thisPos
                                    )
                                }
                            )
                        }
                    }
                    // Separates the pinned entry from the paged list.
                    HorizontalDivider()

                    // Collected outside the pager's remember, so the list switches to a new pager
                    // when the search key rebuilds it.
                    val posItems = posPager.collectAsLazyPagingItems()
                    // The weights let the list take the height left inside the 800dp cap, so the
                    // pinned row stays visible while the list scrolls.
                    Row(
                        modifier = Modifier.weight(1f)
                    ) {
                        Column(
                            modifier = Modifier.weight(1f)
                        ) {
                            val listState = rememberLazyListState()
                            // The same listState goes to verticalDragScrollLazy and to the
                            // LazyColumn, so both act on one scroll position.
                            LazyColumn(
                                modifier = Modifier
                                    .verticalDragScrollLazy(listState),
                                state = listState
                            ) {
                                // Reading posItems[it] for a position also tells the paging
                                // library which item is on screen, and that is what triggers
                                // loading of further pages as the user scrolls.
                                items(
                                    count = posItems.itemCount,
                                ) {
                                    val pos = posItems[it]
                                    // posItems can return null for a position without loaded data,
                                    // and nothing is drawn for that slot.
                                    if(pos != null) {
                                        ListItem(
                                            modifier = Modifier
                                                .clickable {
                                                    // Each loaded entry must carry id, name and number.
                                                    // The !! calls throw if one is missing; name and
                                                    // number are already dereferenced when the row is
                                                    // drawn.
                                                    posSelectDialog.value.callBack?.invoke(
                                                        Identifier(
                                                            id = pos.id!!,
                                                            name = pos.name!!,
                                                            number = pos.number!!
                                                        )
                                                    )
                                                    onDismissRequest()
                                                },
                                            headlineContent = {
                                                Text(
                                                    text = pos.name!!,
                                                    overflow = TextOverflow.Ellipsis,
                                                    maxLines = 1
                                                )
                                            },
                                            supportingContent = {
                                                Text(
                                                    text = pos.number!!,
                                                    overflow = TextOverflow.Ellipsis,
                                                    maxLines = 1
                                                )
                                            },
                                        )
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
