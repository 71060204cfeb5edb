package net.selsania.korona.pos.next.sharedPos.views.posTransaction

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

// Icon slots shared by the transaction dialog
object `ComposableSingletons$PosTransactionDialogKt` {
    /**
     * Icons here pass a null contentDescription, so screen readers treat them as decorative.
     */
    internal val `lambda$-480726671`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = null
        )
    }

    /**
     * Same Print icon as the next slot, but the two are separate lambda instances.
     */
    internal val `lambda$-1974409624`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Print,
            contentDescription = null
        )
    }

    internal val `lambda$2100777065`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Print,
            contentDescription = null
        )
    }

    internal val `lambda$-1352416230`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Edit,
            contentDescription = null
        )
    }
}

// Content slots shared by the processing dialog
object `ComposableSingletons$ProcessingDialogKt` {
    /**
     * Emits nothing when invoked.
     */
    internal val `lambda$-836516899`: @Composable () -> Unit = {
    }

    /**
     * Sync icon, also without a content description.
     */
    internal val `lambda$804242976`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Sync,
            contentDescription = null
        )
    }
}
