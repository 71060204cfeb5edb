package net.selsania.korona.pos.next.shared.components.gridpad

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.unit.Constraints

/**
 * The grid's size in cells; every row and every column gets the same share of the space.
 */
data class GridPadCells(val rows: Int, val columns: Int)

/**
 * Receiver of an item's content; tells the item where it sits.
 */
class GridPadItemScope(val row: Int, val column: Int, val rowSpan: Int, val columnSpan: Int)

/**
 * Collects the items of a [GridPad].
 */
class GridPadScope(private val cells: GridPadCells) {
    internal val items = mutableListOf<Pair<GridPadItemScope, @Composable GridPadItemScope.() -> Unit>>()

    /**
     * Places [content] at [row] and [column], spanning [rowSpan] rows and [columnSpan] columns. An
     * item without a position takes the cell after the previous item, row by row.
     */
    fun item(
        row: Int? = null,
        column: Int? = null,
        rowSpan: Int = 1,
        columnSpan: Int = 1,
        content: @Composable GridPadItemScope.() -> Unit
    ) {
        val (r, c) = if (row != null && column != null) row to column else {
            val last = items.lastOrNull()?.first
            val next = if (last == null) 0 else last.row * cells.columns + last.column + last.columnSpan
            (row ?: (next / cells.columns)) to (column ?: (next % cells.columns))
        }
        items += GridPadItemScope(r, c, rowSpan, columnSpan) to content
    }
}

/**
 * A grid of [cells]: each item fills the cells it spans. Without a bounded height, a row is as
 * high as its highest item.
 */
@Composable
fun GridPad(
    cells: GridPadCells,
    modifier: Modifier = Modifier,
    content: GridPadScope.() -> Unit
) {
    val scope = GridPadScope(cells).apply(content)
    Layout(
        content = {
            scope.items.forEach { (itemScope, itemContent) ->
                Box(propagateMinConstraints = true) { itemScope.itemContent() }
            }
        },
        modifier = modifier
    ) { measurables, constraints ->
        val width = if (constraints.hasBoundedWidth) constraints.maxWidth else constraints.minWidth
        val cellWidth = width / cells.columns
        val cellHeight = if (constraints.hasBoundedHeight) {
            constraints.maxHeight / cells.rows
        } else {
            measurables.indices.maxOfOrNull { index ->
                val item = scope.items[index].first
                measurables[index].maxIntrinsicHeight(cellWidth * item.columnSpan) / item.rowSpan
            } ?: 0
        }
        val placeables = measurables.mapIndexed { index, measurable ->
            val item = scope.items[index].first
            measurable.measure(Constraints.fixed(cellWidth * item.columnSpan, cellHeight * item.rowSpan))
        }
        layout(width, cellHeight * cells.rows) {
            placeables.forEachIndexed { index, placeable ->
                val item = scope.items[index].first
                placeable.place(item.column * cellWidth, item.row * cellHeight)
            }
        }
    }
}
