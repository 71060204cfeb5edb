package net.selsania.korona.pos.next.shared.components.receipt

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EditNote
import androidx.compose.material.icons.filled.Image
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import net.selsania.korona.pos.next.model.app.message.ClientSendable
import net.selsania.korona.pos.next.model.app.message.PosTransaction

@Composable
private fun receiptDescription(key: String, value: String) {
    Row(
        modifier = Modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Both columns have weight 1f, so the key and the value each get half the row width
        // whatever their length, and long text wraps inside its half.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = key,
                style = MaterialTheme.typography.bodySmall,
            )
        }

        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = value,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
@Composable
private fun receiptViewIcon(viewState: MutableState<ReceiptViewState>) {

    // Each state shows the icon of the other mode: the print preview shows the edit icon, and the
    // edit view shows the image icon.
    when (viewState.value) {
        ReceiptViewState.PRINT_PREVIEW -> {
            Icon(
                imageVector = Icons.Default.EditNote,
                contentDescription = "EditNote"
            )
        }

        ReceiptViewState.EDIT -> {
            Icon(
                imageVector = Icons.Default.Image,
                contentDescription = "Image"
            )
        }
    }
}

private fun forwardToWebsocket(websocketCallback: (Throwable?, ClientSendable) -> Unit, it: ClientSendable) {
    // The error argument is always null here, so the callback only ever receives a message, never
    // a failure.
    websocketCallback(null, it)
}

private fun externalCouponNumberText(it: PosTransaction.ExternalCoupon): CharSequence =
    it.externalCouponNumber
