/*
 * Holds the row and column counts of a grid as a value type.
 */
package net.selsania.korona.pos.next.posClient.components.posGrid

data class Grid(
    val rows: Int,
    val columns: Int
) {
}
