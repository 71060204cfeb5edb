/*
 * Each property stores a composable lambda that draws one Material icon with a fixed content
 * description, so a button can take it as its icon slot.
 */
package net.selsania.korona.pos.next.pos.views.posView

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

// Shared icon contents for the setup wizard's navigation buttons.
object SetupIcons {

    /**
     * Uses the AutoMirrored set so the arrow flips under right-to-left layouts.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Default.ArrowBack,
            contentDescription = "Back",
        )
    }

    /**
     * Mirrors in right-to-left layouts, like the back arrow.
     */
    internal val nextIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Default.ArrowForward,
            contentDescription = "Next",
        )
    }

    /**
     * Uses the plain set, since a check mark has no direction to flip.
     */
    internal val finishIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Check,
            contentDescription = "Finish",
        )
    }
}
