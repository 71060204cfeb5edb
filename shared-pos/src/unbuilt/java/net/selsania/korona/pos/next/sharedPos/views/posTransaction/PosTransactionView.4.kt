/*
 * Renders a paged list of POS transactions in which every loaded row offers two actions. Tapping
 * the row launches loadPrintPreview, which gets the shared client, print-preview and
 * expanded-content states. The trailing menu button opens the transaction dialog for that row.
 * PosTransactionsViewList adds one entry per paged item, PosTransactionsViewItem builds each row,
 * and PosTransactionDialogButton supplies the row's trailing button.
 */
package net.selsania.korona.pos.next.sharedPos.views.posTransaction

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.paging.compose.LazyPagingItems
import kotlinx.coroutines.launch
import net.selsania.korona.pos.next.api.client.app.model.ServicePagePosTransactionSchema
import net.selsania.korona.pos.next.model.app.message.QuerySource

@Composable
private fun PosTransactionDialogButton(
    posTransactionDialog: PosTransactionDialog,
    posTransactionSource: QuerySource,
    posTransactionSchema: ServicePagePosTransactionSchema.Results,
    status: PosTransactionsStatusEnum
) {
    // Remembered with all four inputs as keys, so recompositions with the same values reuse one
    // lambda, and a change to any of them builds a new one that calls show with the current
    // arguments.
    val click: () -> Unit = remember(posTransactionDialog, posTransactionSource, posTransactionSchema, status) {
        {
            posTransactionDialog.show(posTransactionSource, posTransactionSchema, status)
        }
    }

    IconButton(
        modifier = Modifier.padding(start = 4.dp),
        onClick = click
    ) {
        // The null content description gives the icon no spoken label of its own.
        Icon(Icons.Default.MoreVert, null)
    }
}

@Composable
private fun LazyItemScope.PosTransactionsViewItem(
    items: LazyPagingItems<ServicePagePosTransactionSchema.Results>,
    index: Int,
    translations: PosTransactionsViewTranslations,
    status: PosTransactionsStatusEnum,
    posNextAppApiClient: MutableState<KoronaNextAppApiClient?>,
    posTransactionSource: QuerySource,
    printPreviewSchema: MutableState<PosTransactionPrintSchema?>,
    expandedSupportContent: MutableState<Boolean>,
    posTransactionDialog: PosTransactionDialog
) {
    // Reading items[index] also tells Paging which position is being viewed so it can load around
    // it; while that slot is still an unloaded placeholder it returns null and the row emits
    // nothing.
    items[index]?.let { posTransactionSchema ->
        val click: () -> Unit = remember(posTransactionDialog, posNextAppApiClient, posTransactionSchema, posTransactionSource) {
            {
                // The view's scope, not the row's, so scrolling the row away keeps the load; it
                // is cancelled when the view leaves.
                posTransactionDialog.scope.launch {
                    loadPrintPreview(
                        posNextAppApiClient,
                        posTransactionSchema,
                        printPreviewSchema,
                        expandedSupportContent,
                        posTransactionSource
                    )
                }
            }
        }
        // The trailing slot holds the menu button, which opens the dialog on its own, separate
        // from the row click that starts the preview load.
        PosTransactionSchemaListItem(
            translations,
            posTransactionSchema,
            status,
            click
        ) {
            PosTransactionDialogButton(
                posTransactionDialog = posTransactionDialog,
                posTransactionSource = posTransactionSource,
                posTransactionSchema = posTransactionSchema,
                status = status
            )
        }
    }
}

private fun LazyListScope.PosTransactionsViewList(
    items: LazyPagingItems<ServicePagePosTransactionSchema.Results>,
    translations: PosTransactionsViewTranslations,
    status: PosTransactionsStatusEnum,
    posNextAppApiClient: MutableState<KoronaNextAppApiClient?>,
    posTransactionSource: QuerySource,
    printPreviewSchema: MutableState<PosTransactionPrintSchema?>,
    expandedSupportContent: MutableState<Boolean>,
    posTransactionDialog: PosTransactionDialog
) {
    // Uses the full itemCount, placeholders included, so the list keeps its final length while
    // pages are still loading.
    items(items.itemCount) { index ->
        PosTransactionsViewItem(
            items,
            index,
            translations,
            status,
            posNextAppApiClient,
            posTransactionSource,
            printPreviewSchema,
            expandedSupportContent,
            posTransactionDialog
        )
    }
}
