/*
 * Renders a rounded, shadowed footer card for the current POS transaction, reading every value
 * from posUI.transaction.value during composition. A Row splits the card into two equally weighted
 * panes separated by a 1dp divider. The left pane switches on the transaction state: while booking
 * it shows the last sale's name, gross price and first tax line, and during payment it shows the
 * amount still to pay. The right pane always shows the transaction's gross total. One currency
 * symbol is computed up front and reused in both panes, and every number is formatted with the
 * currency divider from the localized strings.
 */
package net.selsania.korona.pos.next.posClient.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cafe.adriel.lyricist.LocalStrings
import com.ionspin.kotlin.bignum.decimal.BigDecimal
import net.selsania.korona.pos.next.model.app.message.PosTransaction
import net.selsania.korona.pos.next.posClient.PosUI
import net.selsania.korona.pos.next.shared.utils.formatPrice
import net.selsania.korona.pos.next.shared.utils.formatQuantity

/**
 * The `TransactionFooter` composable function renders a footer for a transaction within a point of sale (POS) system.
 * On the left it shows the last booked sale (or the amount to pay during payment), on the right the transaction total.
 *
 * @param posUI Provides access to the transaction data.
 * @param color The color used for text elements within the footer (default is a theme-based color).
 * @param backGroundColor The background color of the footer (default is a theme-based color).
 */
@Composable
fun TransactionFooter(
    posUI: PosUI,
    color: Color = MaterialTheme.colorScheme.onSecondaryContainer,
    backGroundColor: Color = MaterialTheme.colorScheme.secondaryContainer,
) {
    // Modifier order matters here: clip comes before background, so the background is painted only
    // inside the 8dp rounded corners, and fillMaxSize makes the card fill whatever space the
    // parent gives it.
    Row(
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .shadow(8.dp, RoundedCornerShape(8.dp), ambientColor = Color.Gray, spotColor = Color.Gray)
            .clip(RoundedCornerShape(8.dp))
            .background(backGroundColor)
            .fillMaxSize()
    ) {
        // Falls back to an empty string when there is no transaction or no currency, so amounts
        // then render with no symbol at all.
        val symbol = posUI.transaction.value?.currency?.symbol ?: ""
        // Left pane; its weight(1f) matches the right pane's weight, so the two share the width
        // left over after the fixed 1dp divider.
        Column(
            verticalArrangement = Arrangement.Center, horizontalAlignment
            = Alignment.CenterHorizontally, modifier =
                Modifier.weight(1f).padding(10.dp)
        ) {
            // Branches on knownValue. The null branch covers a missing transaction, a missing
            // state, or a state with no known value. Any state not listed in this statement-form
            // when also leaves the left pane empty.
            when (posUI.transaction.value?.state?.knownValue) {
                PosTransaction.TransactionState.BOOKING -> {
                    // This branch is only reached after transaction.value produced a state, so the
                    // assertion expects the transaction to still be present. lastOrNull takes the
                    // last element of sales and yields null when the list is empty.
                    val sale = posUI.transaction.value!!.sales.lastOrNull()
                    // With no sales booked yet, a centered prompt is shown in place of the sale
                    // details.
                    if (sale == null) {
                        Text(
                            text = LocalStrings.current.pleaseBookFirstProduct, color = color,
                            textAlign = TextAlign.Center,
                        )
                    } else {
                        // In the name/price row, the unweighted price column is measured first and
                        // keeps its full width at the end. The weighted name column takes what
                        // remains and cuts long names to one ellipsized line.
                        Row(
                            verticalAlignment = Alignment.Top,
                            horizontalArrangement = Arrangement.Start,
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            Column(
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.Start,
                                modifier = Modifier.weight(1f)
                            ) {
                                Text(
                                    text = sale.sale.name,
                                    color = color,
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 1
                                )
                            }
                            Column(
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.End
                            ) {
                                // Formats the sale's gross total with the currency symbol passed
                                // straight into formatPrice. The right-hand pane instead renders
                                // the symbol on a separate line.
                                Text(
                                    text = (sale.sale.total.gross).formatPrice(symbol, LocalStrings.current.currencyDivider
                                    ),
                                    color = color,
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 1
                                )
                            }
                        }
                        // Only the first tax payment of the sale is displayed, and any further
                        // entries are ignored. When the list is empty, the whole tax row is
                        // omitted.
                        val taxPayment = sale.sale.total.taxPayments.firstOrNull()
                        if (taxPayment != null) {
                            Row(
                                verticalAlignment = Alignment.Top,
                                horizontalArrangement = Arrangement.Start,
                                modifier = Modifier.fillMaxWidth()
                            ) {
                                Column(
                                    verticalArrangement = Arrangement.Top,
                                    horizontalAlignment = Alignment.Start,
                                    modifier = Modifier.weight(1f)
                                ) {
                                    // The tax rate goes through formatQuantity with the currency
                                    // divider, and a literal percent sign is appended. The smaller
                                    // 13.sp font marks this as a secondary line under the sale.
                                    Text(
                                        text = taxPayment.taxRate.formatQuantity(
                                            LocalStrings.current.currencyDivider
                                        ) + "%",
                                        color = color,
                                        fontSize = 13.sp,
                                        overflow = TextOverflow.Ellipsis,
                                        maxLines = 1
                                    )
                                }
                                Column(
                                    verticalArrangement = Arrangement.Top,
                                    horizontalAlignment = Alignment.End
                                ) {
                                    Text(
                                        text = (taxPayment.amount).formatPrice(symbol, LocalStrings.current.currencyDivider
                                        ),
                                        color = color,
                                        fontSize = 13.sp,
                                        overflow = TextOverflow.Ellipsis,
                                        maxLines = 1
                                    )
                                }
                            }
                        }
                    }
                }

                // During payment, the left pane mirrors the layout of the total pane, with a label
                // on the left and an amount on the right.
                PosTransaction.TransactionState.PAYMENT -> {
                    Row(
                        verticalAlignment = Alignment.Top,
                        horizontalArrangement = Arrangement.Start,
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Column(
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start,
                            modifier = Modifier.weight(1f)
                        ) {
                            Text(
                                text = LocalStrings.current.toPay,
                                color = color,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1
                            )
                        }
                        // Stacks two Rows vertically, end-aligned, so the amount sits on one line
                        // and the currency symbol appears beneath it.
                        Column(
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.End
                        ) {
                            Row(
                                verticalAlignment = Alignment.Top,
                                horizontalArrangement = Arrangement.Start
                            ) {
                                // Formats toPay with an empty symbol. trimEnd removes any trailing
                                // whitespace the formatter leaves, and toString turns the
                                // resulting CharSequence back into a String for Text. The
                                // assertion again expects a transaction to be present in this
                                // state.
                                Text(
                                    text = (posUI.transaction.value!!.toPay).formatPrice("", LocalStrings.current.currencyDivider
                                    ).trimEnd().toString(),
                                    color = color,
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 1
                                )
                            }
                            Row(
                                verticalAlignment = Alignment.Top,
                                horizontalArrangement = Arrangement.Start
                            ) {
                                Text(
                                    text = symbol,
                                    color = color,
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 1
                                )
                            }
                        }

                    }
                }

                // With no known state, nothing is drawn, but the Column still takes its weighted
                // half of the width.
                null -> {}
            }
        }
        // Drawn in the theme's background color so it reads as a gap between the two panes.
        // fillMaxHeight stretches it across the full card height.
        VerticalDivider(
            modifier = Modifier
                .fillMaxHeight()
                .width(1.dp),
            color = MaterialTheme.colorScheme.background
        )
        // Right pane, rendered regardless of transaction state, so the total stays visible while
        // booking, while paying and with no transaction.
        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier.weight(1f).padding(10.dp)
        ) {
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start,
                modifier = Modifier.fillMaxWidth()
            ) {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                    modifier = Modifier.weight(1f)
                ) {
                    Text(
                        text = LocalStrings.current.total,
                        color = color,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
                // Uses the same two-line layout as the payment pane: the amount on the first Row
                // and the symbol on the second, both aligned to the end.
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.End
                ) {
                    Row(
                        verticalAlignment = Alignment.Top,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        // A missing transaction or total falls back to BigDecimal.ZERO, so a
                        // formatted zero is shown rather than an empty field. Like toPay, the
                        // value is formatted without a symbol and trimmed at the end.
                        Text(
                            text = (posUI.transaction.value?.total?.gross ?: BigDecimal.ZERO).formatPrice("", LocalStrings.current.currencyDivider
                            ).trimEnd().toString(),
                            color = color,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                    }
                    Row(
                        verticalAlignment = Alignment.Top,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        // Shows the symbol computed at the top. When there is no transaction or
                        // currency this is an empty string, which leaves the line blank.
                        Text(
                            text = symbol,
                            color = color,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                    }
                }

            }
        }
    }
}
