package net.selsania.korona.pos.next.shared.components.receipt

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.Percent
import androidx.compose.material.icons.filled.PriceChange
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * The null contentDescription marks this icon as decorative, so screen readers skip it and the
 * meaning must come from nearby text.
 */
internal val receiptPriceChangeIcon = @Composable {
    Icon(imageVector = Icons.Default.PriceChange, contentDescription = null)
}
internal val receiptPercentIcon = @Composable {
    Icon(imageVector = Icons.Default.Percent, contentDescription = null)
}
internal val receiptCancelIcon = @Composable {
    Icon(imageVector = Icons.Default.Cancel, contentDescription = null)
}
