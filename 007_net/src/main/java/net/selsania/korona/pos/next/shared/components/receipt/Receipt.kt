package net.selsania.korona.pos.next.shared.components.receipt

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.selsania.korona.pos.next.model.app.message.ClientSendable
import net.selsania.korona.pos.next.model.app.message.PosTransaction

/**
 * Receipt Composable mosaic containing:
 *  - the item dialog for discount handling
 *  - the dialog for the receipt send and print options
 *  - the receipt content inside a card
 */
@Composable
fun Receipt(
    posTransaction: MutableState<PosTransaction?>,
    itemCount: MutableState<Int>,
    printPreviewBase64: MutableState<String?>,
    receiptTranslations: ReceiptTranslations,
    discountDialogTranslations: DiscountDialogTranslations,
    scrollState: ScrollState,
    viewState: MutableState<ReceiptViewState>,
    websocketCallback: ((ReceiptItemDialogComponent?, ClientSendable) -> Unit)?,
) {
    val transaction = posTransaction.value
    // Whenever the item count changes, scroll to the bottom
    val coroutineScope = rememberCoroutineScope()
    LaunchedEffect(itemCount) {
        coroutineScope.launch {
            // The pause lets newly added items lay out first, so maxValue already includes their
            // height when the scroll runs.
            delay(100)
            scrollState.scrollTo(scrollState.maxValue)
        }
    }
    // These states are remembered, so a selected item and the open discount dialog survive
    // recomposition, while the component wrapping them is rebuilt each time.
    val selectedItem = remember { mutableStateOf<ReceiptItem?>(null) }
    val showDiscountDialog = remember { mutableStateOf(false) }
    val receiptItemDialog =
        ReceiptItemDialogComponent(selectedItem, coroutineScope, showDiscountDialog)
    // Without a callback there is nowhere to send a discount, so the item dialog is left out
    // entirely.
    if (websocketCallback != null) {
        ReceiptItemDialog(
            receiptTranslations = receiptTranslations,
            discountDialogTranslations = discountDialogTranslations,
            receiptItemDialog = receiptItemDialog,
            websocketCallback = websocketCallback,
        )
    }
    // Show dialog state
    val showDialog = remember { mutableStateOf(false) }
    if (websocketCallback != null) {
        // The send dialog needs both a callback and a non-null transaction. onClose is remembered
        // per callback, which keeps its identity stable across recompositions, and it always
        // passes null as the item component.
        posTransaction.value?.let { txn ->
            val onClose = remember(websocketCallback) {
                { message: ClientSendable -> websocketCallback(null, message) }
            }
            ReceiptDialog(
                setShowDialog = showDialog,
                translations = receiptTranslations,
                discountDialogTranslations = discountDialogTranslations,
                transaction = txn,
                onClose = onClose
            )
        }
    }
    Card(
        modifier = Modifier.fillMaxSize()
    ) {
        Column(
            modifier = Modifier
                .padding(start = 8.dp)
                .padding(top = 8.dp)
                .verticalScroll(scrollState),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Every change writes a new copy of viewState, so observers recompose. Toggling flips
            // membership: with {1, 3}, toggling 3 gives {1} and toggling 2 gives {1, 2, 3}. A
            // discount click opens the item dialog for that item and reports the click as handled.
            ReceiptViewContent(
                transactionShared = transaction,
                receiptTranslations = receiptTranslations,
                showDetails = viewState.value.showDetails,
                onShowDetails = { viewState.value = viewState.value.copy(showDetails = it) },
                zoomLevel = viewState.value.zoomLevel,
                onZoomChange = { viewState.value = viewState.value.copy(zoomLevel = it) },
                itemExpansions = viewState.value.expandedItemIndices,
                onToggleItemExpansion = { index ->
                    val newSet =
                        if (viewState.value.expandedItemIndices.contains(index)) viewState.value.expandedItemIndices - index
                        else viewState.value.expandedItemIndices + index
                    viewState.value = viewState.value.copy(expandedItemIndices = newSet)
                },
                onAddDiscountClick = { item ->
                    receiptItemDialog.item.value = item
                    receiptItemDialog.showDialog.value = true
                    true
                },
                printPreviewBase64 = printPreviewBase64.value
            )
        }
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp),
            contentAlignment = Alignment.Center
        ) {
            // The button is disabled when there is no callback, matching the send dialog, which
            // then is never composed. A click sets showDialog, which ReceiptDialog reads.
            Button(
                onClick = {
                    showDialog.value = true
                    println("Send button clicked")
                },
                enabled = websocketCallback != null,
                colors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                    contentColor = MaterialTheme.colorScheme.onPrimary
                )
            ) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.Send,
                    contentDescription = "Send",
                    tint = MaterialTheme.colorScheme.onPrimary
                )
                Spacer(modifier = Modifier.width(8.dp))
                Text(
                    text = receiptTranslations.send,
                    style = MaterialTheme.typography.labelLarge,
                    color = MaterialTheme.colorScheme.onPrimary,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}
