/*
 * Holds reusable composable icon slots as lambda values. PosTransactionDialogIcons wraps Material
 * icons for close, print and edit, and ProcessingDialogIcons offers an empty slot or a sync icon.
 * Each icon passes a null content description, which marks it as decorative for accessibility
 * services.
 */
package net.selsania.korona.pos.next.sharedPos.views.posTransaction

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

// Icon slots shared by the transaction dialog
object PosTransactionDialogIcons {
    internal val closeIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = null
        )
    }

    internal val printIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Print,
            contentDescription = null
        )
    }

    /**
     * Draws exactly the same Print icon as printIcon.
     */
    internal val secondPrintIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Print,
            contentDescription = null
        )
    }

    internal val editIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Edit,
            contentDescription = null
        )
    }
}

// Content slots shared by the processing dialog
object ProcessingDialogIcons {
    /**
     * Renders nothing, for a slot that must be filled but should show no icon.
     */
    internal val emptyContent: @Composable () -> Unit = {
    }

    internal val syncIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Sync,
            contentDescription = null
        )
    }
}
