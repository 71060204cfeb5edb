/*
 * Shows the receipt-level action dialog for a whole transaction: receipt details, two manual
 * discount rows and a cancel-receipt row. Choosing a discount row hides this dialog, records the
 * discount type and opens DiscountDialog. That dialog is always composed but draws only while its
 * own flag is true, and it receives no sale bundle, so the discount applies to the entire
 * transaction. Cancelling hides the dialog and sends a CancelPosTransactionAction through the
 * callback.
 */
package net.selsania.korona.pos.next.shared.components.receipt

import androidx.compose.foundation.clickable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Percent
import androidx.compose.material.icons.filled.PriceChange
import androidx.compose.material3.Card
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import net.selsania.korona.pos.next.model.app.message.CancelPosTransactionAction
import net.selsania.korona.pos.next.model.app.message.ClientSendable
import net.selsania.korona.pos.next.model.app.message.ManualDiscount
import net.selsania.korona.pos.next.model.app.message.PosTransaction

/**
 * Private top-level functions are visible only within their file, so these rows can share names
 * with the rows in ReceiptItemDialog.kt; the whole row is clickable.
 */
@Composable
private fun ManualDiscountAbsoluteListItem(
    translations: ReceiptTranslations,
    onClick: () -> Unit
) {
    ListItem(
        headlineContent = { Text(translations.manualDiscountAbsolute) },
        modifier = Modifier.clickable { onClick() },
        leadingContent = { Icon(Icons.Default.Edit, contentDescription = null) }
    )
}

/**
 * The same as the absolute row, but labelled with the relative-discount text.
 */
@Composable
private fun ManualDiscountRelativeListItem(
    translations: ReceiptTranslations,
    onClick: () -> Unit
) {
    ListItem(
        headlineContent = { Text(translations.manualDiscountRelative) },
        modifier = Modifier.clickable { onClick() },
        leadingContent = { Icon(Icons.Default.Edit, contentDescription = null) }
    )
}

/**
 * Uses a Delete icon; the click handler decides what cancelling does.
 */
@Composable
private fun CancelReceiptListItem(
    translations: ReceiptTranslations,
    onClick: () -> Unit
) {
    ListItem(
        headlineContent = { Text(translations.cancelReceipt) },
        modifier = Modifier.clickable { onClick() },
        leadingContent = { Icon(Icons.Default.Delete, contentDescription = null) }
    )
}

/**
 * The dialog's visibility comes from the caller's show state, while the discount dialog's flag and
 * type are kept locally.
 */
@Composable
fun ReceiptDialog(
    show: MutableState<Boolean> = mutableStateOf(true),
    receiptTranslations: ReceiptTranslations,
    discountDialogTranslations: DiscountDialogTranslations,
    posTransaction: PosTransaction,
    websocketCallback: (ClientSendable) -> Unit
) {
    // Remembered without a key, so only the first show state passed in is used, and the caller
    // sees when the dialog is closed.
    val showState = remember { show }
    val showDiscountDialog = remember { mutableStateOf(false) }
    // Starts as ABSOLUTE; each discount row overwrites it before the discount dialog opens.
    val discountType = remember { mutableStateOf(ManualDiscount.DiscountType.ABSOLUTE) }
    // Composed on every pass, outside the receipt dialog's own condition, so it stays alive after
    // the receipt dialog hides itself. Passing null as the bundle makes confirm send a
    // ModifyPosTransactionAction.
    DiscountDialog(
        showDiscountDialog,
        discountDialogTranslations,
        discountType.value,
        posTransaction,
        null,
        receiptTranslations.currencyDivider,
        websocketCallback
    )
    // The receipt dialog is drawn only while its flag is true; the discount dialog above does not
    // depend on it.
    if (showState.value) {
        Dialog(
            onDismissRequest = { showState.value = false }
        ) {
            Card(
                shape = RoundedCornerShape(16.dp)
            ) {
                // Aligned to the end of the card's column. It closes the dialog the same way as a
                // dismiss request.
                IconButton(
                    onClick = { showState.value = false },
                    modifier = Modifier.align(Alignment.End)
                ) {
                    Icon(
                        Icons.Default.Close,
                        contentDescription = receiptTranslations.close
                    )
                }
                ReceiptInfo(receiptTranslations, posTransaction)
                HorizontalDivider()
                // The receipt dialog is hidden before the discount dialog is shown, so the two are
                // never visible together.
                ManualDiscountAbsoluteListItem(receiptTranslations) {
                    showState.value = false
                    discountType.value = ManualDiscount.DiscountType.ABSOLUTE
                    showDiscountDialog.value = true
                }
                // The same sequence as the absolute row, but it selects the relative discount
                // type.
                ManualDiscountRelativeListItem(receiptTranslations) {
                    showState.value = false
                    discountType.value = ManualDiscount.DiscountType.RELATIVE
                    showDiscountDialog.value = true
                }
                HorizontalDivider()
                // The dialog closes first; then the cancel action is sent with the same "internal"
                // context id the discount actions use.
                CancelReceiptListItem(receiptTranslations) {
                    showState.value = false
                    websocketCallback(CancelPosTransactionAction("internal"))
                }
            }
        }
    }
}

/**
 * A decorative price-change icon with no content description.
 */
internal val receiptPriceChangeIcon = @Composable {
    Icon(imageVector = Icons.Default.PriceChange, contentDescription = null)
}
/**
 * A decorative percent icon with no content description.
 */
internal val receiptPercentIcon = @Composable {
    Icon(imageVector = Icons.Default.Percent, contentDescription = null)
}
/**
 * A decorative cancel icon with no content description.
 */
internal val receiptCancelIcon = @Composable {
    Icon(imageVector = Icons.Default.Cancel, contentDescription = null)
}
