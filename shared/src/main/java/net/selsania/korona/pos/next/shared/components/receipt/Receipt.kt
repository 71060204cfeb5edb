/*
 * Renders a point-of-sale receipt in Compose, with an item dialog, a send/print dialog and the
 * receipt itself inside a scrollable card. Receipt owns the dialog flags and composes both dialogs
 * only when a websocket callback is given. ReceiptViewContent draws either a base64 print preview
 * or the head data, entries, total and payments of the transaction, where a click on an entry goes
 * back to Receipt, which opens the item dialog for it. A change of the item count scrolls the card
 * to its bottom after a short wait.
 */
package net.selsania.korona.pos.next.shared.components.receipt

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.EditNote
import androidx.compose.material.icons.filled.Image
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import net.selsania.korona.pos.next.model.app.message.ClientSendable
import net.selsania.korona.pos.next.model.app.message.PosTransaction
import net.selsania.korona.pos.next.shared.utils.base64Image
import net.selsania.korona.pos.next.shared.utils.formatPrice
import net.selsania.korona.pos.next.shared.utils.toLocalFormat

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
    // The effect restarts each time itemCount.value changes. The scroll job itself runs in the
    // remembered composition scope, so a newer count does not cancel a scroll that is still
    // waiting. After the 100 ms wait, maxValue is read at the moment of scrolling, so content that
    // grew during the wait is included.
    LaunchedEffect(itemCount.value) {
        coroutineScope.launch {
            delay(100)
            scrollState.scrollTo(scrollState.maxValue)
        }
    }
    // Both flags survive recomposition through remember. ReceiptItemDialogComponent is built anew
    // on each composition but always wraps these same state objects, so a selection made earlier
    // is kept.
    val selectedItem = remember { mutableStateOf<ReceiptItemDialogComponent.Type?>(null) }
    val showDiscountDialog = remember { mutableStateOf(false) }
    val receiptItemDialog =
        ReceiptItemDialogComponent(selectedItem, coroutineScope, showDiscountDialog)
    // Without a callback, no item dialog is composed at all.
    if (websocketCallback != null) {
        ReceiptItemDialog(
            translations = receiptTranslations,
            discountDialogTranslations = discountDialogTranslations,
            receiptItemDialogComponent = receiptItemDialog,
            websocketCallback = websocketCallback,
        )
    }
    // Show dialog state
    val showDialog = remember { mutableStateOf(false) }
    if (websocketCallback != null) {
        // The send dialog needs a transaction, so it is composed only while posTransaction holds
        // one. onClose is remembered per callback, which keeps the same lambda across
        // recompositions, and it always passes null as the dialog component.
        posTransaction.value?.let { txn ->
            val onClose = remember(websocketCallback) {
                { message: ClientSendable -> websocketCallback(null, message) }
            }
            ReceiptDialog(
                show = showDialog,
                receiptTranslations = receiptTranslations,
                discountDialogTranslations = discountDialogTranslations,
                posTransaction = txn,
                websocketCallback = onClose
            )
        }
    }
    // The card stacks the scrollable receipt column above the fixed send button.
    Card(
        modifier = Modifier.fillMaxSize()
    ) {
        // The column scrolls through the shared scrollState, the same one that the effect above
        // moves to its end.
        Column(
            modifier = Modifier
                .padding(start = 8.dp)
                .padding(top = 8.dp)
                .verticalScroll(scrollState),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The view state switches between the print preview and the editable entries. A click
            // on an entry opens the item dialog for that entry and reports the click as handled.
            ReceiptViewContent(
                transactionShared = transaction,
                receiptTranslations = receiptTranslations,
                viewState = viewState,
                onAddDiscountClick = { item ->
                    receiptItemDialog.show(item)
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
            // A click only raises showDialog. The dialog itself appears only when both a callback
            // and a transaction are present, and the button is enabled only when a callback
            // exists.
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
                // The label text comes from the edit translation, not from a send text.
                Text(
                    text = receiptTranslations.edit,
                    style = MaterialTheme.typography.labelLarge,
                    color = MaterialTheme.colorScheme.onPrimary,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}

/**
 * The receipt itself: in PRINT_PREVIEW the rendered print preview, in EDIT the head data and every
 * entry of the transaction, each opening the item dialog through [onAddDiscountClick].
 */
@Composable
private fun ReceiptViewContent(
    transactionShared: PosTransaction?,
    receiptTranslations: ReceiptTranslations,
    viewState: MutableState<ReceiptViewState>,
    onAddDiscountClick: (ReceiptItemDialogComponent.Type) -> Boolean,
    printPreviewBase64: String?,
) {
    // The header is shown in both modes. With no transaction, it shows the receipt label followed
    // by an empty number.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(
            "${receiptTranslations.receipt} ${transactionShared?.number ?: ""}",
            style = MaterialTheme.typography.titleMedium,
            modifier = Modifier.weight(1f)
        )
        // The toggle flips between the two view states. The when covers both values, so it needs
        // no else branch.
        IconButton(onClick = {
            viewState.value = when (viewState.value) {
                ReceiptViewState.PRINT_PREVIEW -> ReceiptViewState.EDIT
                ReceiptViewState.EDIT -> ReceiptViewState.PRINT_PREVIEW
            }
        }) {
            receiptViewIcon(viewState)
        }
    }
    // Preview mode ends after the header. If no preview string has arrived yet, only the header is
    // shown.
    if (viewState.value == ReceiptViewState.PRINT_PREVIEW) {
        printPreviewBase64?.let { base64Image(it, Modifier.fillMaxWidth()) }
        return
    }
    // In edit mode without a transaction, only the header is drawn.
    val transaction = transactionShared ?: return
    Column(modifier = Modifier.padding(end = 8.dp)) {
        // The creation time is converted into the device's default time zone and then formatted
        // with the locale from the translations.
        receiptDescription(receiptTranslations.date, transaction.creationTime
            .toLocalDateTime(TimeZone.currentSystemDefault()).toLocalFormat(receiptTranslations.locale))
        transaction.cashier?.let { receiptDescription(receiptTranslations.cashier, it.name) }
        // The customer name joins the non-null first name, last name and company with spaces. For
        // example, first name "A", no last name and company "B" gives "A B". If all three are
        // null, the joined text is empty and the customer number is shown instead.
        transaction.customer?.let { customer ->
            receiptDescription(
                receiptTranslations.customer,
                listOfNotNull(customer.firstname, customer.lastname, customer.company).joinToString(" ")
                    .ifEmpty { customer.number }
            )
        }
        transaction.customerGroup?.let { receiptDescription(receiptTranslations.customerGroupShort, it.name) }
        receiptDescription(receiptTranslations.organizationalUnitShort, transaction.organizationalUnit.name)
        receiptDescription(receiptTranslations.pointOfSale, transaction.pos.name)
        HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp))
        // Each sale bundle is drawn with its additional sales. Its click wraps the bundle together
        // with the transaction into the dialog type that the item dialog receives.
        transaction.sales.forEach { saleBundle ->
            Sale(
                receiptTranslations,
                saleBundle.sale,
                transaction,
                additionalSales = saleBundle.additionalSales,
                onClick = { onAddDiscountClick(ReceiptItemDialogComponent.Type.SaleBundle(transaction, saleBundle)) }
            )
        }
        // Account transactions follow the sales and use the same click wrapping with their own
        // dialog type.
        transaction.accountTransactions.forEach { accountTransaction ->
            AccountTransaction(
                receiptTranslations,
                accountTransaction,
                transaction,
                onClick = { onAddDiscountClick(ReceiptItemDialogComponent.Type.AccountTransaction(transaction, accountTransaction)) }
            )
        }
        // Voucher transactions come last among the entries, again wrapped with the transaction for
        // the item dialog.
        transaction.voucherTransactions.forEach { voucherTransaction ->
            VoucherTransaction(
                receiptTranslations,
                voucherTransaction,
                transaction,
                onClick = { onAddDiscountClick(ReceiptItemDialogComponent.Type.VoucherTransaction(transaction, voucherTransaction)) }
            )
        }
        HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp))
        // The total row shows the gross amount, formatted with the currency symbol and the divider
        // from the translations.
        receiptDescription(
            receiptTranslations.amount,
            transaction.total.gross.formatPrice(transaction.currency.symbol, receiptTranslations.currencyDivider)
        )
        // Payments are listed after the total, and each one can also open the item dialog.
        transaction.payments.forEach { payment ->
            Payment(
                receiptTranslations,
                payment,
                transaction,
                onClick = { onAddDiscountClick(ReceiptItemDialogComponent.Type.Payment(transaction, payment)) }
            )
        }
        // Only unredeemed coupons are listed, and takeIf drops the whole line when none remain.
        // For example, two open coupons numbered 11 and 12 give the label followed by ": 11, 12",
        // shown in the error colour.
        transaction.externalCoupons.filter { !it.redeemed }.takeIf { it.isNotEmpty() }?.let { coupons ->
            Text(
                "${receiptTranslations.unredeemedCoupons}: ${coupons.joinToString(", ") { externalCouponNumberText(it) }}",
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.labelMedium
            )
        }
    }
}

/**
 * Draws one key/value row for the head data and the total.
 */
@Composable
private fun receiptDescription(key: String, value: String) {
    Row(
        modifier = Modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Both columns have weight 1f, so the key and the value each take half of the row width,
        // whatever the length of the key.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = key,
                style = MaterialTheme.typography.bodySmall,
            )
        }

        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = value,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
/**
 * The icon shows the mode that a click switches to: the edit-note icon while in preview, and the
 * image icon while editing.
 */
@Composable
private fun receiptViewIcon(viewState: MutableState<ReceiptViewState>) {

    when (viewState.value) {
        ReceiptViewState.PRINT_PREVIEW -> {
            Icon(
                imageVector = Icons.Default.EditNote,
                contentDescription = "EditNote"
            )
        }

        ReceiptViewState.EDIT -> {
            Icon(
                imageVector = Icons.Default.Image,
                contentDescription = "Image"
            )
        }
    }
}

/**
 * Calls the callback with null as its first argument and passes the message on unchanged.
 */
private fun forwardToWebsocket(websocketCallback: (Throwable?, ClientSendable) -> Unit, it: ClientSendable) {
    websocketCallback(null, it)
}

/**
 * Supplies the coupon number as the text that the unredeemed-coupon line joins.
 */
private fun externalCouponNumberText(it: PosTransaction.ExternalCoupon): CharSequence =
    it.number
