/*
 * Renders one payment of a receipt as a single row, with the payment method's name on the left and
 * its formatted amount on the right. The amount takes its currency symbol from the enclosing
 * transaction and its divider from the receipt translations. The row responds to clicks only when
 * a handler is passed.
 */
package net.selsania.korona.pos.next.shared.components.receipt

import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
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
fun Payment(
    translations: ReceiptTranslations,
    payment: PosTransaction.Payment,
    transaction: PosTransaction,
    onClick: (() -> Unit)? = null,
) {
    val modifier = Modifier.background(MaterialTheme.colorScheme.background)
    // combinedClickable is added only when onClick is non-null, so rows without a handler have no
    // click behavior.
    val actualModifier = if (onClick == null) modifier
    else modifier.combinedClickable(onClick = { onClick() })

    Box(modifier = actualModifier) {
        Column(
            modifier = Modifier.padding(8.dp)
        ) {
            Row(
            ) {
                // Both columns have weight 1f, so each gets half the row width; a long method name
                // is cut to one line with an ellipsis instead of squeezing the amount.
                Column(
                    modifier = Modifier
                        .weight(1f)
                ) {
                    Text(
                        text = payment.paymentMethod.name,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                }
                Column(
                    horizontalAlignment = Alignment.End,
                    modifier = Modifier
                        .weight(1f)
                ) {
                    // Bottom alignment lines up the smaller label with the bottom of the amount
                    // text.
                    androidx.compose.foundation.layout.Row(
                        verticalAlignment = Alignment.Bottom
                    ) {
                        Text(
                            text = payment.amount.formatPrice(
                                transaction.currency.symbol,
                                translations.currencyDivider,
                            ),
                        )
                        // This fixed suffix always follows the amount, shown in the smaller
                        // labelSmall style.
                        Text(
                            " (0%)",
                            style = MaterialTheme.typography.labelSmall
                        )
                    }
                }
            }
        }
    }
}
