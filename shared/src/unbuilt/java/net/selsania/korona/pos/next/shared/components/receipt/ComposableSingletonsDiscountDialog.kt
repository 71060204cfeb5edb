package net.selsania.korona.pos.next.shared.components.receipt

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

// Shared composable lambdas used by the discount dialog.
object `ComposableSingletons$DiscountDialogKt` {
    /**
     * Draws nothing. It is for slots that must receive content but should stay empty.
     */
    internal val `lambda$1447048102`: @Composable () -> Unit = {}

    /**
     * Screen readers announce this icon as "Clear".
     */
    internal val `lambda$769595201`: @Composable () -> Unit = {
        Icon(Icons.Default.Clear, contentDescription = "Clear")
    }
}
