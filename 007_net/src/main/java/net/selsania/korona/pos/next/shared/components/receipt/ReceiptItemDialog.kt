package net.selsania.korona.pos.next.shared.components.receipt

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Undo
import androidx.compose.material.icons.filled.Percent
import androidx.compose.material.icons.filled.PriceChange
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * These icons are also decorative with a null contentDescription, so the action's label has to
 * come from the accompanying text.
 */
internal val itemPriceChangeIcon = @Composable {
    Icon(imageVector = Icons.Default.PriceChange, contentDescription = null)
}

internal val itemPercentIcon = @Composable {
    Icon(imageVector = Icons.Default.Percent, contentDescription = null)
}

/**
 * The AutoMirrored icon flips in right-to-left layouts, so the undo arrow follows reading
 * direction.
 */
internal val itemUndoIcon = @Composable {
    Icon(imageVector = Icons.AutoMirrored.Default.Undo, contentDescription = null)
}

internal val itemDeleteIcon = @Composable {
    Icon(imageVector = Icons.Outlined.Delete, contentDescription = null)
}
