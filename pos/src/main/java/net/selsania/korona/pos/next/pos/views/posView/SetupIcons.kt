/*
 * Provides two reusable icons for setup navigation. Each icon reads its accessibility label from
 * the current Lyricist strings when it is composed.
 */
package net.selsania.korona.pos.next.pos.views.posView

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import cafe.adriel.lyricist.LocalStrings

internal object SetupIcons {
    /**
     * This is a composable lambda rather than a function, so it can be passed directly wherever an
     * icon slot expects one.
     */
    val finishIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Check,
            contentDescription = LocalStrings.current.finish
        )
    }
    /**
     * The auto-mirrored arrow flips in right-to-left layouts.
     */
    val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Default.ArrowBack,
            contentDescription = LocalStrings.current.back
        )
    }
}
