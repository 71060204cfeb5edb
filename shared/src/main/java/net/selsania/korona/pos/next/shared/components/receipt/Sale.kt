/*
 * Renders one sale line of a receipt as a Compose block. The block shows discount labels, then the
 * quantity and unit price beside the line total and tax rate, then the name, serial numbers, info
 * texts and total discount. If any producer of the sale reports a failure, a warning badge with
 * translated text is attached and the row gets extra top padding. Sales passed in additionalSales
 * are drawn below a divider, each by calling Sale again without further additional sales or a
 * click handler. All labels come from ReceiptTranslations, and money values use the transaction's
 * currency symbol and the translated divider.
 */
package net.selsania.korona.pos.next.shared.components.receipt

import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import net.selsania.korona.pos.next.model.app.message.PosTransaction
import net.selsania.korona.pos.next.shared.utils.formatPrice
import net.selsania.korona.pos.next.shared.utils.formatQuantity

/**
 * columnModifier pads the inner content column; nested calls pass only top padding. When onClick
 * is null, no click handling is added at all.
 */
@Composable
fun Sale(
    translations: ReceiptTranslations,
    sale: PosTransaction.SaleBundle.Sale,
    transaction: PosTransaction,
    columnModifier: Modifier = Modifier.padding(8.dp),
    additionalSales: List<PosTransaction.SaleBundle.Sale> = emptyList(),
    onClick: (() -> Unit)? = null,
) {
    // One producer with a non-null failure is enough to show the badge; an empty producer list
    // yields false and no badge.
    val hasProducerFailure = sale.producers.any { it.failure != null }

    // The 12dp top padding is applied only together with the badge, so the badge has room above
    // the sale content.
    Row(
        modifier = if (hasProducerFailure) Modifier.padding(top = 12.dp) else Modifier
    ) {
        BadgedBox(
            badge = {
                if (!hasProducerFailure) return@BadgedBox
                Badge(
                    containerColor = MaterialTheme.colorScheme.errorContainer,
                    contentColor = MaterialTheme.colorScheme.error,
                    content = {
                        Icon(
                            Icons.Default.Warning,
                            contentDescription = translations.warning,
                            modifier = Modifier
                                .size(24.dp)
                                .padding(4.dp)
                        )

                        Text(translations.producerFailure)
                    }
                )
            },
            modifier = Modifier
                .background(MaterialTheme.colorScheme.background)
                .let { modifier ->
                    if (onClick != null) {
                        // Only the plain click lambda is given to combinedClickable; no long-click
                        // or double-click handler is set.
                        modifier.combinedClickable {
                            onClick()
                        }
                    } else {
                        modifier
                    }
                }
        ) {
            Column(modifier = columnModifier) {
                // Discount labels sit above the price rows, right-aligned, each prefixed with the
                // translated less text.
                if (sale.discounts.isNotEmpty()) {
                    Row(
                        modifier = Modifier.padding(bottom = 4.dp),
                    ) {
                        // As the only weighted child, this column takes the full row width, which
                        // is what lets End alignment push the labels to the right edge.
                        Column(
                            modifier = Modifier.weight(1f),
                            horizontalAlignment = Alignment.End,
                        ) {
                            sale.discounts.forEach { discount ->
                                Row {
                                    Text(
                                        "${translations.less} ${discount.label}",
                                        style = MaterialTheme.typography.labelMedium,
                                    )
                                }
                            }
                        }
                    }
                }

                // The two columns each have weight 1f, so the quantity/unit price side and the
                // total side split the width equally.
                Row {
                    Column(
                        modifier = Modifier.weight(1f),
                        horizontalAlignment = Alignment.Start,
                    ) {
                        Row {
                            // Shows the formatted quantity, an asterisk, then the formatted gross
                            // unit price, as one medium label.
                            Text(
                                "${
                                    sale.quantity.formatQuantity(
                                        translations.currencyDivider,
                                    )
                                } * ${
                                    sale.unitPrice.gross.formatPrice(
                                        transaction.currency.symbol,
                                        translations.currencyDivider,
                                    )
                                }",
                                style = MaterialTheme.typography.labelMedium,
                            )
                        }
                    }
                    Column(
                        modifier = Modifier.weight(1f),
                        horizontalAlignment = Alignment.End,
                    ) {
                        Row(
                            verticalAlignment = Alignment.Bottom,
                        ) {
                            Text(
                                sale.total.gross.formatPrice(
                                    transaction.currency.symbol,
                                    translations.currencyDivider,
                                )
                            )
                            // Only the first tax payment's rate is shown. If there are no tax
                            // payments, or any step in the chain is null, the elvis fallback
                            // prints 0, giving " (0%)".
                            Text(
                                " (${sale.total.taxPayments.firstOrNull()?.taxRate?.scale(0)?.toPlainString() ?: 0}%)",
                                style = MaterialTheme.typography.labelSmall
                            )
                        }
                    }
                }

                Row {
                    // A long product name is cut to one line with an ellipsis rather than
                    // wrapping.
                    Text(
                        sale.name,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                }

                val serialNumbers = sale.serialNumbers

                // Serial numbers are joined with a comma and a space, so ["A1", "B2"] shows as
                // "A1, B2" after the translated label, on one truncated line.
                if (serialNumbers.isNotEmpty()) {
                    Row {
                        Text(
                            "${translations.numbers}: ${serialNumbers.joinToString(", ")}",
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                }

                // Each info text gets its own single-line row, in list order.
                sale.infoTexts.forEach { infoText ->
                    Row {
                        Text(
                            infoText.text,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                }

                // signum is zero for any zero value, so the discount row appears for a positive or
                // a negative discount and is hidden only for zero.
                if (sale.total.discount.signum() != 0) {
                    Row(
                        modifier = Modifier.padding(top = 4.dp)
                    ) {
                        Text(
                            "${translations.discount}: ${
                                sale.total.discount.formatPrice(
                                    transaction.currency.symbol,
                                    translations.currencyDivider
                                )
                            }",
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = MaterialTheme.typography.labelMedium,
                        )
                    }
                }

                // The divider is drawn once, and only when at least one additional sale follows.
                if (additionalSales.isNotEmpty()) {
                    HorizontalDivider()
                }

                additionalSales.forEach { additionalSale ->
                    Row {
                        Column {
                            // The nested call leaves additionalSales and onClick at their
                            // defaults, so nesting goes only one level deep and nested sales get
                            // no click handler of their own. A nested sale can still show its own
                            // failure badge.
                            Sale(
                                translations,
                                additionalSale,
                                transaction,
                                Modifier.padding(top = 8.dp),
                            )
                        }
                    }
                }
            }
        }
    }
}
