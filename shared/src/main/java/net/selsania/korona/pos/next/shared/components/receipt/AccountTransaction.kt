/*
 * Renders one account transaction line of a receipt as a composable card, using the parent
 * transaction's currency symbol and the translated divider to format the amount. The account name
 * and the amount share one row, and a second row of serial numbers shows only when there are any.
 * Tapping works only when the caller passes onClick.
 */
package net.selsania.korona.pos.next.shared.components.receipt

import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import net.selsania.korona.pos.next.model.app.message.PosTransaction
import net.selsania.korona.pos.next.shared.utils.formatPrice

@Composable
fun AccountTransaction(
	translations: ReceiptTranslations,
	accountTransaction: PosTransaction.AccountTransaction,
	transaction: PosTransaction,
	columnModifier: Modifier = Modifier,
	onClick: (() -> Unit)? = null,
) {
	val boxBaseModifier = Modifier.background(color = MaterialTheme.colorScheme.background)
	// When onClick is null the box keeps only its background and gets no click handling, so the
	// row stays inert.
	val boxModifier = onClick?.let { boxBaseModifier.combinedClickable { it() } } ?: boxBaseModifier

	Box(
		modifier = boxModifier,
		contentAlignment = Alignment.TopStart,
	) {
		Column(
			modifier = columnModifier.padding(8.dp),
			verticalArrangement = Arrangement.Top,
			horizontalAlignment = Alignment.Start,
		) {
			Row(verticalAlignment = Alignment.Top) {
				// This column and the one below both have weight 1, so the name and the amount
				// each take half the row width.
				Column(
					modifier = Modifier.weight(1F),
					verticalArrangement = Arrangement.Top,
					horizontalAlignment = Alignment.Start,
				) {
					// A long account name is cut to one line with an ellipsis rather than pushing
					// the amount aside.
					Text(text = accountTransaction.account.name, overflow = TextOverflow.Ellipsis, maxLines = 1)
				}
				Column(
					modifier = Modifier.weight(1F),
					verticalArrangement = Arrangement.Top,
					horizontalAlignment = Alignment.End,
				) {
					Row(verticalAlignment = Alignment.Bottom) {
						Text(text = accountTransaction.amount.formatPrice(transaction.currency.symbol, translations.currencyDivider))
						Text(text = " (0%)", style = MaterialTheme.typography.labelSmall)
					}
				}
			}

			// For serial numbers ["A1", "B2"] this row shows the translated numbers label, then
			// "A1, B2", kept to one ellipsized line.
			if (accountTransaction.serialNumbers.isNotEmpty()) {
				Row(verticalAlignment = Alignment.Top) {
					Text(text = "${translations.numbers}: ${accountTransaction.serialNumbers.joinToString(", ")}", overflow = TextOverflow.Ellipsis, maxLines = 1, style = MaterialTheme.typography.labelSmall)
				}
			}
		}
	}
}
