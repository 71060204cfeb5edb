/*
 * Builds the text and icons for one transaction row from a
 * ServicePagePosTransactionSchema.Results. The date and total pieces also read
 * PosTransactionsViewTranslations, for the language tag and the currency divider. Every text piece
 * is held to one line and cut off with an ellipsis, and the total can place a caller-supplied
 * composable after the amount.
 */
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.style.TextOverflow
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import net.selsania.korona.pos.next.api.client.app.model.ServicePagePosTransactionSchema
import net.selsania.korona.pos.next.shared.utils.formatPrice
import net.selsania.korona.pos.next.shared.utils.toLocalFormat

// Composable pieces that render one row of the transaction list (number, date and
// cashier, status icon, and the total with an optional trailing slot).
@Composable
private fun PosTransactionNumberText(posTransactionSchema: ServicePagePosTransactionSchema.Results) {
    Text(
        text = posTransactionSchema.number,
        overflow = TextOverflow.Ellipsis,
        softWrap = false,
        maxLines = 1
    )
}

@Composable
private fun PosTransactionDateText(
    posTransactionSchema: ServicePagePosTransactionSchema.Results,
    translations: PosTransactionsViewTranslations,
) {
    // Finish time is shown in the device's default time zone. A null finish time gives an empty
    // date part. The cashier name is added after " - " only when the cashier and name are
    // non-null, so both present gives "<date> - <name>" and both missing gives an empty text.
    Text(
        text = (
                posTransactionSchema.finishTime
                    ?.toLocalDateTime(TimeZone.currentSystemDefault())
                    ?.let { it.toLocalFormat(translations.currentLanguageTag) }
                    ?: ""
                ) +
                (posTransactionSchema.cashier?.name?.let { " - $it" } ?: ""),
        overflow = TextOverflow.Ellipsis,
        softWrap = false,
        maxLines = 1
    )
}

@Composable
private fun PosTransactionStatusIcon(
    posTransactionStatus: PosTransactionsStatusEnum?,
    posTransactionSchema: ServicePagePosTransactionSchema.Results,
) {
    // A PARKED status wins over the schema flags, so a parked transaction shows the parking icon
    // even if it is flagged voided.
    when {
        posTransactionStatus == PosTransactionsStatusEnum.PARKED -> Icon(
            imageVector = Icons.Default.LocalParking,
            contentDescription = null,
        )
        else -> when {
            // Flags are checked in the order voided, reversal, canceled, and the first true one
            // picks the icon. A null flag counts as false through "== true". If no flag is set,
            // the check icon is shown.
            posTransactionSchema.voided == true ->
                Icon(
                    Icons.Default.Delete,
                    contentDescription = null,
                )
            posTransactionSchema.reversal == true ->
                Icon(
                    Icons.AutoMirrored.Filled.Undo,
                    contentDescription = null,
                )
            posTransactionSchema.canceled == true ->
                Icon(
                    Icons.Default.Block,
                    contentDescription = null
                )
            else ->
                Icon(
                    Icons.Default.Check,
                    contentDescription = null,
                )
        }
    }
}

@Composable
private fun PosTransactionTotal(
    posTransactionSchema: ServicePagePosTransactionSchema.Results,
    translations: PosTransactionsViewTranslations,
    trailingContent: (@Composable () -> Unit)?,
) =
    Row(
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The gross total is passed to formatPrice with the currency symbol and the translation's
        // divider.
        Text(
            text = formatPrice(
                posTransactionSchema.total.gross,
                posTransactionSchema.currency.symbol,
                translations.currencyDivider,
            ),
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1
        )
        // A null trailing slot draws nothing. Otherwise it sits right after the amount, centered
        // vertically by the Row.
        trailingContent?.invoke()
    }
