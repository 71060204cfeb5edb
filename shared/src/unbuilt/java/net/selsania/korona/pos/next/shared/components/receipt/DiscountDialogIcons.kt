/*
 * Holds stateless Compose slot lambdas as vals in a singleton object, so each caller gets the same
 * lambda instance rather than building a new one.
 */
package net.selsania.korona.pos.next.shared.components.receipt

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

// Shared composable lambdas used by the discount dialog.
object DiscountDialogIcons {
    /**
     * Draws nothing; it fills a slot that needs a non-null composable.
     */
    internal val emptyContent: @Composable () -> Unit = {}

    /**
     * The description gives screen readers a label.
     */
    internal val clearIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Clear, contentDescription = "Clear")
    }
}
