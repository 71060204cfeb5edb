/*
 * Draws one voucher line of a receipt as a single padded row. The voucher name takes all the width
 * the price leaves and is cut to one line. The gross price sits at the right end, bottom-aligned
 * with the name, and is formatted with the transaction's currency symbol and the translated
 * divider.
 */
package net.selsania.korona.pos.next.shared.components.receipt

import androidx.compose.foundation.ExperimentalFoundationApi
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

/**
 * One voucher entry of a receipt: the voucher's name and the gross price, laid out like an
 * account transaction.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun VoucherTransaction(
    translations: ReceiptTranslations,
    voucherTransaction: PosTransaction.VoucherTransaction,
    transaction: PosTransaction,
    onClick: (() -> Unit)? = null,
) {
    val modifier = Modifier.background(MaterialTheme.colorScheme.background)
    // With a null onClick only the background modifier is used, so the entry has no click feedback
    // or click semantics. Otherwise combinedClickable is chained after the background.
    Box(modifier = onClick?.let { modifier.combinedClickable { it() } } ?: modifier) {
        Row(modifier = Modifier.padding(8.dp), verticalAlignment = Alignment.Bottom) {
            // Because of weight(1f), a long name is ellipsized instead of pushing the price out of
            // the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(voucherTransaction.voucher.name, overflow = TextOverflow.Ellipsis, maxLines = 1)
            }
            Text(voucherTransaction.price.gross.formatPrice(transaction.currency.symbol, translations.currencyDivider))
        }
    }
}
