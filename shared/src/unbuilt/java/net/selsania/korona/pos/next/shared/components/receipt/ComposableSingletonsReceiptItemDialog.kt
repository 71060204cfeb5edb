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
object `ComposableSingletons$ReceiptItemDialogKt` {
    /**
     * Outlined style, unlike the filled icons beside it. Null keeps screen readers from announcing
     * it.
     */
    internal val `lambda$1078851142`: @Composable () -> Unit = {
        Icon(Icons.Outlined.Delete, contentDescription = null)
    }

    internal val `lambda$_1485632673`: @Composable () -> Unit = {
        Icon(Icons.Default.PriceChange, contentDescription = null)
    }

    internal val `lambda$1801908074`: @Composable () -> Unit = {
        Icon(Icons.Default.Percent, contentDescription = null)
    }

    /**
     * AutoMirrored flips the arrow in right-to-left layouts.
     */
    internal val `lambda$_451861990`: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Default.Undo, contentDescription = null)
    }

    /**
     * Screen readers announce this icon as "close".
     */
    internal val `lambda$_529340036`: @Composable () -> Unit = {
        Icon(Icons.Default.Close, contentDescription = "close")
    }

    /**
     * The description makes screen readers announce the warning, not only show it.
     */
    internal val `lambda$681508467`: @Composable () -> Unit = {
        Icon(Icons.Default.Warning, contentDescription = "Warning")
    }
}
