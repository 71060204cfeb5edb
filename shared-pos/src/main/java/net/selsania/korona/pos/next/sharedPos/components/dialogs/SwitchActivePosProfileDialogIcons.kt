/*
 * Provides a composable lambda that draws the same Devices glyph as posProfileIcon, described as
 * Pos Profiles.
 */
package net.selsania.korona.pos.next.sharedPos.components.dialogs

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Devices
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal val posProfilesIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Devices, contentDescription = "Pos Profiles")
}
