/*
 * Provides a composable lambda that draws the Material point-of-sale icon, with Pos as its content
 * description.
 */
package net.selsania.korona.pos.next.sharedPos.components.dialogs

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PointOfSale
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal val posIcon: @Composable () -> Unit =
    { Icon(imageVector = Icons.Default.PointOfSale, contentDescription = "Pos") }
