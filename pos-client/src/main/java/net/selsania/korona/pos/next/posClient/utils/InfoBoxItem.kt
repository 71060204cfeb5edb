/*
 * Bundles a vector icon, a caption and optional text into one immutable value.
 */
package net.selsania.korona.pos.next.posClient.utils

import androidx.compose.ui.graphics.vector.ImageVector

data class InfoBoxItem(
    val icon: ImageVector,
    val caption: String,
    val text: String?,
)
