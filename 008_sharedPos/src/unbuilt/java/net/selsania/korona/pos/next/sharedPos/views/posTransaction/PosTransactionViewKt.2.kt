package net.selsania.korona.pos.next.sharedPos.views.posTransaction

import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Undo
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.LocalParking
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.style.TextOverflow
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import net.selsania.korona.pos.next.api.client.app.model.ServicePagePosTransactionSchema
import net.selsania.korona.pos.next.shared.utils.formatPrice
import net.selsania.korona.pos.next.shared.utils.toLocalFormat

// Re-runs the transactions view with the same arguments.
@Composable
private fun posTransactionsViewUpdate(status: PosTransactionsStatusEnum, translations: PosTransactionsViewTranslations, posConfiguration: MutableState<*>, posNextWebsocket: MutableState<*>, posNextAppApiClient: MutableState<*>, snackbarHostCoroutineScope: MutableState<*>, snackbarHostState: MutableState<*>, creditAuthorizationMessageDialog: MutableState<*>, maxWidth: Float, backFunction: () -> Unit): Unit = PosTransactionsView_eKw1uXw(status, translations, posConfiguration, posNextWebsocket, posNextAppApiClient, snackbarHostCoroutineScope, snackbarHostState, creditAuthorizationMessageDialog, maxWidth, backFunction)

/**
 * Long transaction numbers are cut to one line with an ellipsis.
 */
@Composable
private fun posTransactionNumberText(posTransactionSchema: ServicePagePosTransactionSchema.Results): Unit = Text(posTransactionSchema.number, overflow = TextOverflow.Ellipsis, maxLines = 1)

// Finish time in the local format, followed by " - <cashier>" when a cashier name is known.
@Composable
private fun posTransactionDateCashierText(posTransactionSchema: ServicePagePosTransactionSchema.Results, translations: PosTransactionsViewTranslations): Unit = Text(posTransactionSchema.finishTime?.toLocalDateTime(TimeZone.currentSystemDefault())?.toLocalFormat(translations.currentLanguageTag).orEmpty() + (posTransactionSchema.cashier?.name?.let {
     " - $it"
} ?: ""), overflow = TextOverflow.Ellipsis, maxLines = 1)

/**
 * Passes null as the content description, so screen readers get no label for the icon.
 */
@Composable
private fun posTransactionStatusIcon(posTransactionStatusEnum: PosTransactionsStatusEnum?, posTransactionSchema: ServicePagePosTransactionSchema.Results): Unit = Icon(when (posTransactionStatusEnum) {
    // A parked status overrides every flag. A null status falls through to the flag checks like
    // any non-parked status.
    PosTransactionsStatusEnum.PARKED -> Icons.Default.LocalParking
    else -> when {
        // Flags are checked in this order, so a transaction that is both voided and canceled shows
        // the delete icon; reordering changes which icon wins.
        posTransactionSchema.voided == true -> Icons.Default.Delete
        posTransactionSchema.reversal == true -> Icons.AutoMirrored.Filled.Undo
        // Checked only when the transaction is neither voided nor a reversal.
        posTransactionSchema.canceled == true -> Icons.Default.Block
        else -> Icons.Default.Check
    }
}, null)

/**
 * The price and the optional trailing content are centered vertically in one row.
 */
@Composable
private fun posTransactionSchemaRow(posTransactionSchema: ServicePagePosTransactionSchema.Results, translations: PosTransactionsViewTranslations, trailingContent: (@Composable () -> Unit)?): Unit = Row(verticalAlignment = Alignment.CenterVertically) {
    // Shows the gross total. The total and currency are read without null checks.
    Text(formatPrice(posTransactionSchema.total.gross, posTransactionSchema.currency.symbol, translations.currencyDivider), overflow = TextOverflow.Ellipsis, maxLines = 1)
    if (trailingContent != null) {
        trailingContent()
    }
}

// Re-runs the transaction list item with the same arguments.
@Composable
private fun posTransactionSchemaListItemUpdate(translations: PosTransactionsViewTranslations, posTransactionSchema: ServicePagePosTransactionSchema.Results, posTransactionStatusEnum: PosTransactionsStatusEnum?, onClick: () -> Unit, trailingContent: (@Composable () -> Unit)?): Unit = PosTransactionSchemaListItem(translations, posTransactionSchema, posTransactionStatusEnum, onClick, trailingContent)
