/*
 * Holds composable slots for setup navigation buttons, each drawing a Material icon whose
 * accessibility description comes from the current Lyricist strings.
 */
package net.selsania.korona.pos.next.sco.views.scoView

import androidx.compose.runtime.Composable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import cafe.adriel.lyricist.LocalStrings

/**
 * Icons of the setup navigation buttons (back, next and finish).
 */
object SetupIcons {
    /**
     * These are kept as lambdas so a button can take them as a slot, and LocalStrings is read when
     * the lambda composes, so the description matches the strings then provided.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = LocalStrings.current.back
        )
    }

    /**
     * AutoMirrored icons flip in right-to-left layouts, so back and forward still point the right
     * way.
     */
    internal val nextIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowForward,
            contentDescription = LocalStrings.current.next
        )
    }

    /**
     * Check is taken from the plain Filled set because it has no direction to mirror.
     */
    internal val finishIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Check,
            contentDescription = LocalStrings.current.finish
        )
    }
}
