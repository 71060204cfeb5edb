/*
 * Lets the user pick an organizational unit: first the POS's own unit from posConfiguration, then
 * a paged list of units loaded through nextPager and loadOrganizationalUnitPage. The caller opens
 * it by storing an OrganizationalUnitSelectDialog with state true and a callBack. Tapping a row
 * calls callBack with an Identifier built from the unit's id, name and number, then
 * onDismissRequest. The OK button only calls onDismissRequest. Hiding the dialog is up to the
 * caller, whose onDismissRequest has to store a value with state false.
 */
package net.selsania.korona.pos.next.sharedPos.components.dialogs

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountTree
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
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
 * Assign a new instance, for example via copy(state = false). Writing state in place does not
 * notify the MutableState, so visibility would not change. If callBack is null, tapping a row only
 * dismisses.
 */
data class OrganizationalUnitSelectDialog(
    var state: Boolean = false,
    val callBack: ((Identifier) -> Unit)? = null,
)


@Composable
fun OrganizationalUnitSelectDialog(
    organizationalUnitSelectDialog: MutableState<OrganizationalUnitSelectDialog>,
    organizationalUnitSelectDialogTranslations: OrganizationalUnitSelectDialogTranslations,
    posConfiguration: MutableState<PosConfiguration?>,
    posNextAppApiClient: MutableState<PosNextAppApiClient?>,
    onDismissRequest: () -> Unit,
) {
    /**
     * Visibility follows the state through an effect keyed on the whole value. It therefore
     * updates after composition and also re-runs when only the callBack changes.
     */
    var visible by remember { mutableStateOf(false) }
    LaunchedEffect(organizationalUnitSelectDialog.value) {
        visible = organizationalUnitSelectDialog.value.state
    }
    if (visible) {
        NoOsk()
        // Outside taps and back do nothing. The 800dp height cap forces a long list to scroll
        // inside the dialog.
        AlertDialog(
            onDismissRequest = { },
            modifier = Modifier.heightIn(max = 800.dp),
            confirmButton = {
                TextButton(onClick = {
                    onDismissRequest()
                }) {
                    Text(organizationalUnitSelectDialogTranslations.ok)
                }
            },
            icon = {
                Icon(
                    imageVector = Icons.Default.AccountTree,
                    contentDescription = organizationalUnitSelectDialogTranslations.organizationalUnit
                )
            },
            title = {
                Text(text = organizationalUnitSelectDialogTranslations.organizationalUnit)
            },
            text = {
                Column {
                    // This is remembered inside the dialog content, so it is discarded when the
                    // dialog hides and starts empty on each opening.
                    val nameSearch = remember { mutableStateOf("") }

                    val scope = rememberCoroutineScope()
                    // Keyed on the search text, so a new text builds a fresh pager that starts
                    // again at page 1. The client is read only when the pager is built; a later
                    // client change does not rebuild it. The loader receives the state object and
                    // reads its current value on every load.
                    val flow =
                        remember(nameSearch.value) {
                            nextPager(posNextAppApiClient.value, scope) { params, client ->
                                loadOrganizationalUnitPage(params, client, nameSearch)
                            }
                        }
                    // Pages are fetched as list indices are accessed, not all at once.
                    val lazyPagingItems = flow.collectAsLazyPagingItems()

                    Row() {
                        Column() {
                            // Pinned row for the POS's own unit. It requires posConfiguration with
                            // an organizationalUnit whose name, id and number are all non-null;
                            // each !! throws a NullPointerException otherwise.
                            ListItem(
                                headlineContent = {
                                    Text(
                                        posConfiguration.value?.organizationalUnit?.name!!,
                                        overflow = TextOverflow.Ellipsis,
                                        maxLines = 1
                                    )
                                },
                                modifier = Modifier
                                    .clickable {
                                        // callBack runs before onDismissRequest, so the caller
                                        // sees the choice before it hides the dialog.
                                        organizationalUnitSelectDialog.value.callBack?.invoke(
                                            Identifier(
                                                posConfiguration.value?.organizationalUnit?.id!!,
                                                posConfiguration.value?.organizationalUnit?.name!!,
                                                posConfiguration.value?.organizationalUnit?.number!!
                                            )
                                        )
                                        onDismissRequest()
                                    },
                                supportingContent = {
                                    Text(
                                        posConfiguration.value?.organizationalUnit?.number!!,
                                        overflow = TextOverflow.Ellipsis,
                                        maxLines = 1
                                    )
                                },
                                trailingContent = {
                                    Text(organizationalUnitSelectDialogTranslations.thisOrganizationalUnit)
                                },
                            )
                        }
                    }
                    HorizontalDivider()
                    // The weights give the list whatever height is left under the pinned row
                    // within the 800dp cap, so the LazyColumn scrolls instead of pushing the
                    // dialog taller.
                    Row(Modifier.weight(1f)) {
                        Column(Modifier.weight(1f)) {
                            val listState = rememberLazyListState()
                            LazyColumn(
                                modifier = Modifier.verticalDragScrollLazy(listState),
                                state = listState
                            ) {
                                // itemCount includes positions not yet loaded. Reading
                                // lazyPagingItems[index] makes the pager load the pages around
                                // that index.
                                items(lazyPagingItems.itemCount) { index ->
                                    val item = lazyPagingItems[index]
                                    // Items that are not loaded yet are left out
                                    if (item != null) {
                                        // The name is shown as is, while id and number must be
                                        // non-null or !! throws when the row is built or tapped.
                                        ListItem(
                                            headlineContent = {
                                                Text(
                                                    item.name,
                                                    overflow = TextOverflow.Ellipsis,
                                                    maxLines = 1
                                                )
                                            },
                                            modifier = Modifier
                                                .clickable {
                                                    // Same order as the pinned row: report the chosen
                                                    // unit first, then dismiss.
                                                    organizationalUnitSelectDialog.value.callBack?.invoke(
                                                        Identifier(
                                                            item.id!!,
                                                            item.name,
                                                            item.number!!
                                                        )
                                                    )
                                                    onDismissRequest()
                                                },
                                            supportingContent = {
                                                Text(
                                                    item.number!!,
                                                    overflow = TextOverflow.Ellipsis,
                                                    maxLines = 1
                                                )
                                            }
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            })
    }
}
