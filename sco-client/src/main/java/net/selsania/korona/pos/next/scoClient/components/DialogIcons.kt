/*
 * Supplies two dialog icons: a plain info icon and a warning icon whose size is set by the caller.
 * The warning icon shows its text in a tooltip when the pointer hovers over it, and uses the same
 * text as its content description.
 */
package net.selsania.korona.pos.next.scoClient.components

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.TooltipArea
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * The icon of a dialog that names none.
 */
@Composable
fun DefaultDialogIcon() {
    // The content description is null, so accessibility services treat this icon as decorative.
    Icon(Icons.Default.Info, contentDescription = null)
}

/**
 * A warning icon that explains itself in a tooltip when the pointer rests on it.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun TooltipIcon(text: String, size: Dp) {
    // TooltipArea draws the icon and shows the tooltip lambda as a popup while the pointer hovers
    // over it.
    TooltipArea(tooltip = {
        Surface(color = MaterialTheme.colorScheme.surfaceVariant, shadowElevation = 4.dp) {
            Text(text, modifier = Modifier.padding(8.dp))
        }
    }) {
        Icon(Icons.Default.Warning, contentDescription = text, modifier = Modifier.size(size))
    }
}
