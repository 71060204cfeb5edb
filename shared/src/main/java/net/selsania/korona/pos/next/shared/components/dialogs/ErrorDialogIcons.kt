/*
 * Provides a composable lambda that draws the same filled warning icon as warningIcon.
 */
package net.selsania.korona.pos.next.shared.components.dialogs

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * The fixed "Warning" content description is the label that accessibility services announce for
 * this icon.
 */
val errorWarningIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Warning,
        contentDescription = "Warning"
    )
}
