/*
 * Shows a searchable, paged list of customer orders inside a PosViewWrapper, with a details panel
 * for the order last tapped. Text typed into the search field feeds a pager that is rebuilt for
 * each new search value and collected into lazy paging items for the list. Tapping a row stores
 * that order in shared state and expands the supporting panel, which then renders an InfoBox of
 * its fields. The row's trailing button sends an OpenCustomerOrderAction over the POS websocket
 * with backFunction as the send callback.
 */
package net.selsania.korona.pos.next.posClient.views.posView.customerorders

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Backspace
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.MoreTime
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Numbers
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.text.style.TextOverflow

import app.cash.paging.compose.collectAsLazyPagingItems

import cafe.adriel.lyricist.LocalStrings

import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

import net.selsania.korona.pos.next.api.client.app.model.ServicePageCustomerOrderSchema
import net.selsania.korona.pos.next.model.app.message.OpenCustomerOrderAction
import net.selsania.korona.pos.next.model.app.message.Reference
import net.selsania.korona.pos.next.posClient.PosUI
import net.selsania.korona.pos.next.posClient.utils.InfoBox
import net.selsania.korona.pos.next.posClient.utils.InfoBoxItem
import net.selsania.korona.pos.next.sharedPos.components.PosViewWrapper
import net.selsania.korona.pos.next.sharedPos.components.PosViewWrapperTranslations
import net.selsania.korona.pos.next.posClient.views.posView.PosView
import net.selsania.korona.pos.next.shared.components.verticalDragScrollLazy
import net.selsania.korona.pos.next.shared.utils.toLocalFormat
import net.selsania.korona.pos.next.sharedPos.utils.nextPager

/**
 * Renders the view; posUI supplies both the API client for paging and the websocket used to open
 * an order, and backFunction is used for the wrapper's back action and after sending an open
 * request.
 */
@Composable
fun PosView.PosViewCustomerOrders(posUI: PosUI, maxWidth: Dp, backFunction: () -> Unit) {
    // Holds the order last tapped in the list; it stays null until the first tap, and while null
    // no supporting content is passed to the wrapper.
    val infoSchema = remember { mutableStateOf<ServicePageCustomerOrderSchema.Results?>(null) }
    // Shared with the wrapper as its expanded flag; a row tap sets it to true alongside infoSchema
    // so the details become visible.
    val expandedSupportingContent = remember { mutableStateOf(false) }
    // supportingContent below is a nullable composable lambda built from infoSchema, so the
    // wrapper is handed null rather than an empty panel until an order is chosen.
    PosViewWrapper(
        translations = PosViewWrapperTranslations(LocalStrings.current.back, LocalStrings.current.close),
        title = { Text(LocalStrings.current.customerOrders) },
        backFunction = backFunction,
        expanded = expandedSupportingContent,
        supportingContent = infoSchema.value?.let { infoRef ->
            {
                // Each add registers one labelled row for the selected order; the lambdas receive
                // that order as it.
                InfoBox(infoRef) {
                    add { InfoBoxItem(Icons.Default.Numbers, LocalStrings.current.number, it.number) }
                    // The customer row uses the local name helper, so with no customer the value
                    // passed is null.
                    add {
                        InfoBoxItem(
                            Icons.Default.Person,
                            LocalStrings.current.customer,
                            it.transaction.customer?.name()
                        )
                    }
                    add { InfoBoxItem(Icons.Default.Description, LocalStrings.current.comment, it.comment) }
                    add {
                        // The pickup instant is converted to the device's current time zone before
                        // being formatted for the active language tag.
                        InfoBoxItem(
                            Icons.Default.DateRange,
                            LocalStrings.current.pickupTime,
                            it.pickUpTime.toLocalDateTime(TimeZone.currentSystemDefault())
                                .toLocalFormat(LocalStrings.current.currentLanguageTag)
                        )
                    }
                    add {
                        // Creation time gets the same zone conversion and language formatting as
                        // the pickup time and as the list rows.
                        InfoBoxItem(
                            Icons.Default.MoreTime,
                            LocalStrings.current.creationTime,
                            it.transaction.creationTime.toLocalDateTime(TimeZone.currentSystemDefault())
                                .toLocalFormat(LocalStrings.current.currentLanguageTag)
                        )
                    }
                }
            }
        },
        maxWidth = maxWidth,
        mainContent = {
            val numberSearch = remember { mutableStateOf("") }
            val scope = rememberCoroutineScope()
            // The pager is rebuilt whenever the search text changes
            val customerOrders =
                numberSearch.value.let { search ->
                    remember(search) {
                        // remember is keyed on the search text, so each distinct value creates a
                        // new pager, while an unchanged value keeps the existing one across
                        // recompositions; the loader is given the numberSearch state object
                        // itself, not the captured search string.
                        nextPager(posUI.posNextAppApiClient.value, scope) { params, client ->
                            loadCustomerOrdersPage(numberSearch, params, client)
                        }
                    }
                }.collectAsLazyPagingItems()

            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // weight(1f) lets the search field take the full row width.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Every edit writes into numberSearch, which changes the remember key above
                    // and so replaces the pager.
                    TextField(
                        value = numberSearch.value,
                        onValueChange = { numberSearch.value = it.trimIndent() },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text(LocalStrings.current.customerOrders) },
                        leadingIcon = { Icon(Icons.Default.Numbers, "") },
                        trailingIcon = {
                            IconButton(onClick = { numberSearch.value = "" }) {
                                // The trailing button clears the search to an empty string, which
                                // also yields a fresh pager.
                                Icon(Icons.AutoMirrored.Filled.Backspace, "")
                            }
                        },
                        singleLine = true
                    )
                }
            }
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The same list state is given to the LazyColumn and to verticalDragScrollLazy
                    // so both act on one scroll position.
                    val listState = rememberLazyListState()
                    LazyColumn(
                        state = listState,
                        modifier = Modifier.verticalDragScrollLazy(listState)
                    ) {
                        // One slot per paged item count; indexing the paging items may return null
                        // for an entry not loaded yet, and such slots render nothing. The headline
                        // is the order number, then "-" and the customer name only when a customer
                        // exists, e.g. "1042 - Ann Lee".
                        items(customerOrders.itemCount) { itemRef ->
                            customerOrders[itemRef]?.let { customerOrderRef ->
                                ListItem(
                                    headlineContent = {
                                        Text(
                                            "${customerOrderRef.number} ${customerOrderRef.transaction.customer?.let { "-" } ?: ""} ${
                                                customerOrderRef.transaction.customer?.name() ?: ""
                                            }",
                                            overflow = TextOverflow.Ellipsis,
                                            maxLines = 1
                                        )
                                    },
                                    modifier = Modifier.clickable {
                                        // Storing the order here makes supportingContent non-null
                                        // on the next recomposition.
                                        infoSchema.value = customerOrderRef
                                        expandedSupportingContent.value = true
                                    },
                                    supportingContent = {
                                        Text(
                                            customerOrderRef.transaction.creationTime.toLocalDateTime(
                                                TimeZone.currentSystemDefault()
                                            )
                                                .toLocalFormat(LocalStrings.current.currentLanguageTag),
                                            overflow = TextOverflow.Ellipsis,
                                            maxLines = 1
                                        )
                                    },
                                    trailingContent = {
                                        IconButton(onClick = {
                                            posUI.posWebsocket.value?.send(
                                                OpenCustomerOrderAction(
                                                    "internal",
                                                    Reference.Id(customerOrderRef.id)
                                                )
                                            ) {
                                                // backFunction is passed to send as its trailing
                                                // lambda, so leaving this view is tied to the send
                                                // call rather than to the click itself.
                                                backFunction()
                                            }
                                        }) {
                                            // The content description is empty, so the button has
                                            // no spoken label.
                                            Icon(Icons.Default.MoreVert, "")
                                        }
                                    }
                                )
                            }
                        }
                    }
                }
            }
        },
    )
}

/**
 * Builds a display name for a customer used by the details panel and the list headline.
 */
private fun ServicePageCustomerOrderSchema.Results.Transaction.Customer.name(): String {
    // With both name parts null the company is used, or an empty string if that is null too;
    // otherwise missing parts become empty and a space always joins them, so firstname "Ann" with
    // no lastname gives "Ann ".
    return if (firstname == null && lastname == null) {
        company?.toString() ?: ""
    } else (firstname ?: "") + " " + (lastname ?: "")
}
