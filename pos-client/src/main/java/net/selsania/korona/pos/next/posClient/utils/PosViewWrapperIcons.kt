/*
 * Holds shared composable lambdas that draw the back and close icons, built once on the object so
 * every caller reuses the same instances.
 */
package net.selsania.korona.pos.next.posClient.utils

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable

@Suppress("ktlint")
@Stable
internal object PosViewWrapperIcons {

    /**
     * The auto-mirrored arrow flips direction in right-to-left layouts.
     */
    val backIcon: @Composable (() -> Unit) = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "back",
        )
    }

    /**
     * The close glyph is symmetric, so the plain filled variant is enough.
     */
    @Suppress("ktlint")
    @Stable
    val closeIcon: @Composable (() -> Unit) = {
        Icon(
            imageVector = Icons.Filled.Close,
            contentDescription = "close",
        )
    }
}
