/*
 * Gathers six icon lambdas for the receipt item dialog as object-level vals. They are created
 * once, on the object's first access, and reused on each recomposition. Only close and warning set
 * a contentDescription; the others pass null and are skipped by accessibility services.
 */
package net.selsania.korona.pos.next.shared.components.receipt

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Undo
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Percent
import androidx.compose.material.icons.filled.PriceChange
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

// Shared composable icon lambdas used by the receipt item dialog.
object ReceiptItemDialogIcons {
    /**
     * Uses the outlined Delete variant, unlike the filled icons beside it.
     */
    internal val deleteIcon: @Composable () -> Unit = {
        Icon(Icons.Outlined.Delete, contentDescription = null)
    }

    internal val priceChangeIcon: @Composable () -> Unit = {
        Icon(Icons.Default.PriceChange, contentDescription = null)
    }

    internal val percentIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Percent, contentDescription = null)
    }

    /**
     * The AutoMirrored variant flips the arrow in right-to-left layouts.
     */
    internal val undoIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Default.Undo, contentDescription = null)
    }

    internal val closeIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Close, contentDescription = "close")
    }

    /**
     * Its description lets screen readers announce the warning.
     */
    internal val warningIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Warning, contentDescription = "Warning")
    }
}
