package net.selsania.korona.pos.next.shared.components.gridpad

/**
 * Horizontal and vertical anchor of a spanned grid item.
 */
data class GridPadSpanAnchor(
    val horizontal: Horizontal,
    val vertical: Vertical,
) {
    /**
     * START and END name edges, not left or right.
     */
    enum class Horizontal { START, END }
    enum class Vertical { TOP, BOTTOM }
}
