/*
 * Renders one list row whose headline joins the translated receipt label and the transaction
 * number with a space, in the theme's medium title style.
 */
package net.selsania.korona.pos.next.shared.components.receipt

import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import net.selsania.korona.pos.next.model.app.message.PosTransaction

@Composable
fun ReceiptInfo(
    translations: ReceiptTranslations,
    posTransaction: PosTransaction,
) {
    ListItem(
        headlineContent = {
            Text(
                "${translations.receipt} ${posTransaction.number}",
                style = MaterialTheme.typography.titleMedium
            )
        }
    )
}
