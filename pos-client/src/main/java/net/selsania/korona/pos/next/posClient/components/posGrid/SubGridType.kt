/*
 * Distinguishes the two kinds of sub-grid: tab and quick button.
 */
package net.selsania.korona.pos.next.posClient.components.posGrid

enum class SubGridType{
    TAB, QUICK_BUTTON
}
