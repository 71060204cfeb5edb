/*
 * Provides one stored icon lambda that draws the Material vertical three-dot MoreVert glyph.
 */
package net.selsania.korona.pos.next.shared.components.receipt

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

// Shared composable icon lambda used by the receipt.
object ReceiptIcons {
    /**
     * Screen readers announce this icon by its Edit description, not by its glyph.
     */
    internal val editIcon: @Composable () -> Unit = {
        Icon(Icons.Default.MoreVert, contentDescription = "Edit")
    }
}
