/*
 * Holds a Float weight together with a fixed Dp amount as one value.
 */
package net.selsania.korona.pos.next.shared.components.gridpad

import androidx.compose.ui.unit.Dp

data class TotalSize(
    val weight: Float,
    val fixed: Dp,
)
