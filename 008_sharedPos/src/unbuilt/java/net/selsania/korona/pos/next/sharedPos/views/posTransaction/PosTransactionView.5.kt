package net.selsania.korona.pos.next.sharedPos.views.posTransaction

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.paging.compose.LazyPagingItems
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import net.selsania.korona.pos.next.api.client.app.model.ServicePagePosTransactionSchema
import net.selsania.korona.pos.next.model.app.message.QuerySource

@Composable
private fun FilterIcon(translations: PosTransactionsViewTranslations) {
    // The translated label is the icon's accessibility description.
    Icon(imageVector = Icons.Default.FilterList, contentDescription = translations.filter)
}

@Composable
private fun MoreIcon(translations: PosTransactionsViewTranslations) {
    Icon(imageVector = Icons.Default.MoreVert, contentDescription = translations.more)
}

@Composable
private fun PosTransactionActions(
    posTransactionDialog: PosTransactionDialog,
    posTransactionSource: QuerySource,
    posTransactionSchema: ServicePagePosTransactionSchema.Results,
    status: PosTransactionsStatusEnum,
    translations: PosTransactionsViewTranslations
) {
    // The dialog gets this row's source, schema and status so that its actions apply to this
    // transaction only.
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
    // Indexing a LazyPagingItems both asks Paging to load the page around this index and returns
    // null while that row is still an unloaded placeholder, so such a row draws nothing until its
    // data arrives.
    val posTransactionSchema = pagingItems[index]
    if (posTransactionSchema != null) {
        PosTransactionSchemaListItem(
            translations = translations,
            schema = posTransactionSchema,
            status = status,
            onClick = {
                MainScope().launch {
                    loadPrintPreview(
                        posNextAppApiClient,
                        posTransactionSchema,
                        printPreviewSchema,
                        expandedSupportContent,
                        posTransactionSource
                    )
                }
            },
            trailing = {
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
 * This is a LazyListScope builder rather than a composable, so it must be called inside a lazy
 * list's content block.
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
    // itemCount can include placeholders that are not loaded yet, so some indices here may still
    // resolve to null in PosTransactionItem.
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
