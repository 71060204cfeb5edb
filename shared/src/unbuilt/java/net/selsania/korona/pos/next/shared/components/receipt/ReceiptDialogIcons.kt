/*
 * Keeps one shared instance of each receipt dialog icon composable as object-level vals, so every
 * reference returns the same lambda on each recomposition.
 */
package net.selsania.korona.pos.next.shared.components.receipt

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Percent
import androidx.compose.material.icons.filled.PriceChange
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

// Shared composable icon lambdas used by the receipt dialog.
object ReceiptDialogIcons {
    /**
     * Only this icon sets a contentDescription, so accessibility services announce it; the other
     * three pass null and are treated as decorative.
     */
    internal val closeIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Close, contentDescription = "close")
    }

    /**
     * A null description means any spoken label must come from nearby text.
     */
    internal val percentIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Percent, contentDescription = null)
    }

    internal val cancelIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Cancel, contentDescription = null)
    }

    /**
     * Draws the same glyph as ReceiptItemDialogIcons.priceChangeIcon, but it is a separate val.
     */
    internal val priceChangeIcon: @Composable () -> Unit = {
        Icon(Icons.Default.PriceChange, contentDescription = null)
    }
}
