/*
 * Provides a composable lambda that draws the Material filled warning icon.
 */
package net.selsania.korona.pos.next.shared.components.dialogs

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * Stored as a lambda value, so callers can pass it as-is where a composable slot is expected.
 */
val warningIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Warning,
        contentDescription = "Warning"
    )
}
