/*
 * Holds the text and optional vector icon of one selectable entry.
 */
package net.selsania.korona.pos.next.shared.components

import androidx.compose.ui.graphics.vector.ImageVector

data class SelectItem(val text: String, val icon: ImageVector? = null)
