/*
 * Shows an action dialog for one receipt line held by a ReceiptItemDialogComponent. The
 * component's current type decides the content: a payment, a sale bundle, an account transaction
 * or a voucher transaction. Each branch shows the item details, one warning row per recorded
 * producer failure, and rows that send cancel or return actions. Those actions go through a
 * callback that also receives the component. Visibility is copied from the component into local
 * state by a LaunchedEffect, and hiding always goes through the component's hide(). Only sale
 * bundles offer manual discounts: choosing one hides this dialog and opens DiscountDialog bound to
 * that bundle, so the discount is sent as a ModifySaleBundleAction.
 */
package net.selsania.korona.pos.next.shared.components.receipt

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Undo
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Percent
import androidx.compose.material.icons.filled.PriceChange
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.Card
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import net.selsania.korona.pos.next.model.app.message.CancelAccountTransactionAction
import net.selsania.korona.pos.next.model.app.message.CancelPaymentAction
import net.selsania.korona.pos.next.model.app.message.CancelSaleBundleAction
import net.selsania.korona.pos.next.model.app.message.CancelVoucherTransactionAction
import net.selsania.korona.pos.next.model.app.message.ClientSendable
import net.selsania.korona.pos.next.model.app.message.ManualDiscount
import net.selsania.korona.pos.next.model.app.message.ReturnAccountTransactionAction
import net.selsania.korona.pos.next.model.app.message.ReturnSaleBundleAction
import net.selsania.korona.pos.next.shared.utils.toLocalFormat

@Composable
fun ReceiptItemDialog(
    translations: ReceiptTranslations,
    discountDialogTranslations: DiscountDialogTranslations,
    receiptItemDialogComponent: ReceiptItemDialogComponent,
    websocketCallback: (ReceiptItemDialogComponent, ClientSendable) -> Unit
) {

    // Mirrors the component's visibility into local state
    val isShown = remember { mutableStateOf(false) }
    // Keyed on the component's visibility value, so the effect reruns on every change and copies
    // the new value. The local flag follows after the effect has run.
    LaunchedEffect(key1 = receiptItemDialogComponent.isShown.value, block = {
        isShown.value = receiptItemDialogComponent.isShown.value
    })

    // A local flag, so the discount dialog stays open after the component has been hidden.
    val isDiscountDialogShown = remember { mutableStateOf(false) }
    // Despite the name, it holds whichever discount type was chosen; it starts as ABSOLUTE.
    val absoluteDiscount = remember { mutableStateOf(ManualDiscount.DiscountType.ABSOLUTE) }

    // If the component's type is not a sale bundle, or is null, the as? cast yields null and no
    // discount dialog is drawn, even when the flag is set.
    if (isDiscountDialogShown.value) {
        (receiptItemDialogComponent.type.value as? ReceiptItemDialogComponent.Type.SaleBundle?)?.let {
            // Receives the bundle's own transaction and sale bundle, so confirm targets that
            // bundle.
            DiscountDialog(
                isDiscountDialogShown,
                discountDialogTranslations,
                absoluteDiscount.value,
                it.posTransaction,
                it.saleBundle,
                translations.currencyDivider
            ) {
                // Inside this trailing lambda, it is the ClientSendable built by the discount
                // dialog, not the sale-bundle type from the enclosing let. It is forwarded
                // together with the component.
                websocketCallback(receiptItemDialogComponent, it)
            }
        }
    }

    // The dialog is drawn only while the mirrored flag is true.
    if (isShown.value) {
        // Dismissing calls hide() on the component instead of writing the local flag, which then
        // follows through the effect above.
        Dialog(onDismissRequest = { receiptItemDialogComponent.hide() }) {
            Card(
                shape = RoundedCornerShape(16.dp),
            ) {
                IconButton(
                    onClick = { receiptItemDialogComponent.hide() },
                    modifier = Modifier.align(Alignment.End)
                ) {
                    // Closes through the component, the same as a dismiss request.
                    Icon(Icons.Default.Close, contentDescription = translations.close)
                }
                // The type is read once into a local value, so every branch works on the same
                // snapshot of the component's type.
                when (val type = receiptItemDialogComponent.type.value) {
                    is ReceiptItemDialogComponent.Type.Payment -> {
                        Payment(
                            translations,
                            type.payment,
                            type.posTransaction
                        )
                        HorizontalDivider()
                        // Only a payment that has a terminal producer with a recorded failure
                        // shows an error row; it uses the translated terminal-error heading
                        // instead of a producer name.
                        type.payment.paymentTerminalProducer?.let { paymentTerminalProducer ->
                            paymentTerminalProducer.failure?.let {
                                ProducerError(
                                    translations,
                                    translations.paymentTerminalError,
                                    it.creationTime,
                                    it.debugMessage
                                )
                                HorizontalDivider()
                            }
                        }
                        // Payments offer only removal, sent as a CancelPaymentAction with the
                        // payment's id.
                        RemoveItemListItem(translations) {
                            websocketCallback(
                                receiptItemDialogComponent,
                                CancelPaymentAction("internal", type.payment.id)
                            )
                        }
                    }

                    is ReceiptItemDialogComponent.Type.SaleBundle -> {
                        // Sale details get 8.dp of padding; the other branches pass no modifier.
                        Sale(
                            translations,
                            type.saleBundle.sale,
                            type.posTransaction,
                            Modifier.padding(8.dp)
                        )
                        // Separates the sale details from the failure and action rows.
                        HorizontalDivider()
                        // A sale bundle shows a failure row for each producer of its sale with a
                        // recorded failure; the producer's name is used as the heading.
                        type.saleBundle.sale.producers.forEach { producer ->
                            producer.failure?.let {
                                ProducerError(
                                    translations,
                                    producer.name,
                                    it.creationTime,
                                    it.debugMessage
                                )
                                HorizontalDivider()
                            }
                        }
                        // The item dialog is hidden first; then the chosen type is stored and the
                        // discount dialog opens.
                        ManualDiscountAbsoluteListItem(translations) {
                            receiptItemDialogComponent.hide()
                            absoluteDiscount.value = ManualDiscount.DiscountType.ABSOLUTE
                            isDiscountDialogShown.value = true
                        }
                        // The same sequence as the absolute row, but it selects the relative type.
                        ManualDiscountRelativeListItem(translations) {
                            receiptItemDialogComponent.hide()
                            absoluteDiscount.value = ManualDiscount.DiscountType.RELATIVE
                            isDiscountDialogShown.value = true
                        }
                        // Separates the discount rows from the return and remove rows.
                        HorizontalDivider()
                        // For sale bundles, Return is listed before Remove; both actions use the
                        // bundle's id.
                        ReturnItemListItem(translations) {
                            websocketCallback(
                                receiptItemDialogComponent,
                                ReturnSaleBundleAction(
                                    "internal",
                                    type.saleBundle.id
                                )
                            )
                        }
                        // Sends a CancelSaleBundleAction for this bundle; the dialog is not hidden
                        // here.
                        RemoveItemListItem(translations) {
                            websocketCallback(
                                receiptItemDialogComponent,
                                CancelSaleBundleAction("internal", type.saleBundle.id)
                            )
                        }
                    }

                    is ReceiptItemDialogComponent.Type.AccountTransaction -> {
                        // Account transactions show failure rows for each failing producer, just
                        // as sale bundles do, but offer no discounts.
                        AccountTransaction(
                            translations,
                            type.accountTransaction,
                            type.posTransaction
                        )
                        HorizontalDivider()
                        type.accountTransaction.producers.forEach { producer ->
                            producer.failure?.let {
                                ProducerError(
                                    translations,
                                    producer.name,
                                    it.creationTime,
                                    it.debugMessage
                                )
                                HorizontalDivider()
                            }
                        }
                        // In this branch Remove is listed before Return, the reverse of the
                        // sale-bundle order.
                        RemoveItemListItem(translations) {
                            websocketCallback(
                                receiptItemDialogComponent,
                                CancelAccountTransactionAction(
                                    "internal",
                                    type.accountTransaction.id
                                )
                            )
                        }
                        // Sends a ReturnAccountTransactionAction with the account transaction's
                        // id.
                        ReturnItemListItem(translations) {
                            websocketCallback(
                                receiptItemDialogComponent,
                                ReturnAccountTransactionAction(
                                    "internal",
                                    type.accountTransaction.id
                                )
                            )
                        }
                    }

                    is ReceiptItemDialogComponent.Type.VoucherTransaction -> {
                        // Voucher transactions show no producer failures and offer only removal.
                        VoucherTransaction(
                            translations,
                            type.voucherTransaction,
                            type.posTransaction
                        )
                        HorizontalDivider()
                        RemoveItemListItem(translations) {
                            websocketCallback(
                                receiptItemDialogComponent,
                                CancelVoucherTransactionAction(
                                    "internal",
                                    type.voucherTransaction.id
                                )
                            )
                        }
                    }

                    // With no type, the card shows only the close button.
                    null -> {}
                }
            }
        }
    }
}

/**
 * A file-private variant of ReceiptDialog's row, passing the click handler straight to clickable.
 */
@Composable
private fun ManualDiscountAbsoluteListItem(
    translations: ReceiptTranslations,
    onClick: () -> Unit
) {
    ListItem(
        leadingContent = {
            Icon(
                Icons.Default.Edit,
                contentDescription = null
            )
        },
        headlineContent = { Text(translations.manualDiscountAbsolute) },
        modifier = Modifier.clickable(onClick = onClick)
    )
}

@Composable
private fun ManualDiscountRelativeListItem(
    translations: ReceiptTranslations,
    onClick: () -> Unit
) {
    ListItem(
        leadingContent = {
            Icon(
                Icons.Default.Edit,
                contentDescription = null
            )
        },
        headlineContent = { Text(translations.manualDiscountRelative) },
        modifier = Modifier.clickable(onClick = onClick)
    )
}

/**
 * The return row uses the Refresh icon; its click handler decides which return action is sent.
 */
@Composable
private fun ReturnItemListItem(
    translations: ReceiptTranslations,
    onClick: () -> Unit
) {
    ListItem(
        leadingContent = {
            Icon(
                Icons.Default.Refresh,
                contentDescription = null
            )
        },
        headlineContent = { Text(translations.returnItem) },
        modifier = Modifier.clickable(onClick = onClick)
    )
}

/**
 * Every branch uses this row for its cancel action.
 */
@Composable
private fun RemoveItemListItem(
    translations: ReceiptTranslations,
    onClick: () -> Unit
) {
    ListItem(
        leadingContent = {
            Icon(
                Icons.Default.Delete,
                contentDescription = null
            )
        },
        headlineContent = { Text(translations.remove) },
        modifier = Modifier.clickable(onClick = onClick)
    )
}

/**
 * The heading is "<producerFailure>: <producerName>".
 */
@Composable
private fun ProducerError(
    translations: ReceiptTranslations,
    producerName: String,
    failureCreationTime: Instant,
    failureDebugMessage: String
) {
    // The failure's Instant is converted to a local date-time in the system default time zone,
    // formatted with the translations' locale, and shown as the overline above the debug message.
    ListItem(
        headlineContent = { Text("${translations.producerFailure}: ${producerName}") },
        overlineContent = {
            Text(
                failureCreationTime.toLocalDateTime(TimeZone.currentSystemDefault())
                    .toLocalFormat(translations.locale)
            )
        },
        supportingContent = { Text(failureDebugMessage) },
        leadingContent = {
            Icon(
                Icons.Default.Warning,
                contentDescription = translations.warning
            )
        }
    )
}

/**
 * A decorative price-change icon with no content description.
 */
internal val itemPriceChangeIcon = @Composable {
    Icon(imageVector = Icons.Default.PriceChange, contentDescription = null)
}

/**
 * A decorative percent icon with no content description.
 */
internal val itemPercentIcon = @Composable {
    Icon(imageVector = Icons.Default.Percent, contentDescription = null)
}

/**
 * A decorative undo icon that mirrors automatically for right-to-left layouts.
 */
internal val itemUndoIcon = @Composable {
    Icon(imageVector = Icons.AutoMirrored.Default.Undo, contentDescription = null)
}

/**
 * A decorative outlined delete icon with no content description.
 */
internal val itemDeleteIcon = @Composable {
    Icon(imageVector = Icons.Outlined.Delete, contentDescription = null)
}
