/*
 * Each value is a stateless composable lambda that draws one Material icon with a fixed
 * accessibility label, so callers pass it where content is expected rather than calling it
 * directly.
 */
package net.selsania.korona.pos.next.sco.views.scoView

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

// Icon contents shared by the setup screen's navigation buttons.
internal object SetupIcons {
    /**
     * AutoMirrored icons flip in right-to-left layouts, so this arrow always points toward the
     * start edge.
     */
    val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back",
        )
    }

    /**
     * Mirrored like backIcon, so it points toward the end edge in either layout direction.
     */
    val nextIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowForward,
            contentDescription = "Next",
        )
    }

    /**
     * Check comes from the plain Filled set and never flips.
     */
    val finishIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Check,
            contentDescription = "Finish",
        )
    }
}
