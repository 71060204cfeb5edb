package net.selsania.korona.pos.next.sharedPos.views.posTransaction

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp
import io.ktor.util.encodeBase64
import net.selsania.korona.pos.next.api.client.app.model.PrintPreviewSchema
import net.selsania.korona.pos.next.shared.components.verticalDragScroll
import net.selsania.korona.pos.next.shared.utils.base64Image

/*
 * Pieces of the transactions view: the title for the transaction status, the
 * print preview image, the number label and the search icon, plus the handler
 * that stores the trimmed number search.
 */

@Composable
private fun ColumnScope.PosTransactionsStatusTitle(
    status: PosTransactionsStatusEnum,
    translations: PosTransactionsViewTranslations,
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Text(
            when(status) {
                PosTransactionsStatusEnum.BOOKED -> translations.bookedTransactions
                PosTransactionsStatusEnum.PARKED -> translations.parkedTransactions
            },
            style = TextStyle(
                fontSize = 25.sp
            )
        )
    }
}

@Composable
private fun RowScope.PosTransactionsSearchImage(
    scrollState: ScrollState,
    schema: PrintPreviewSchema,
) {
    Box(
        modifier = Modifier.fillMaxSize().verticalDragScroll(scrollState = scrollState),
    ) {
        // base64Image takes a string, so the raw preview bytes are encoded to Base64 again on
        // every recomposition.
        val b64Image = schema.image.data.byteArray.encodeBase64()

        base64Image(
            base64String = b64Image,
            modifier = Modifier.fillMaxWidth()
        )
    }
}

private fun setNumberSearch(numberSearch: MutableState<String>, it: String) {
    // trimIndent drops the common leading indentation and blank first or last lines, but trailing
    // spaces stay: "  42  " is stored as "42  ".
    val res =  it.trimIndent()
    numberSearch.value = res
}

@Composable
private fun PosTransactionsNumberLabel(translations: PosTransactionsViewTranslations) {
    Text(
        text = translations.number,
    )
}

@Composable
private fun PosTransactionsSearchIcon(translations: PosTransactionsViewTranslations) {
    // The translated text is the screen reader label for the icon.
    Icon(
        imageVector = Icons.Default.Search,
        contentDescription = translations.search,
    )
}
