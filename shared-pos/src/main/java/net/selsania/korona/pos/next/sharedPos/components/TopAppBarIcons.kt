/*
 * Supplies two composable lambdas that draw Material filled icons, a devices glyph and a gear,
 * each with a fixed content description for screen readers.
 */
package net.selsania.korona.pos.next.sharedPos.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Devices
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal val posProfileIcon: @Composable () -> Unit =
    { Icon(imageVector = Icons.Default.Devices, contentDescription = "PosProfile") }

internal val settingsIcon: @Composable () -> Unit =
    { Icon(imageVector = Icons.Default.Settings, contentDescription = "Settings") }
