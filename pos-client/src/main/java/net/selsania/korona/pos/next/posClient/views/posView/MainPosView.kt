/*
 * Enumerates the two main POS screen modes, MAIN and TOTAL, which PosView.Main wraps.
 */
package net.selsania.korona.pos.next.posClient.views.posView

enum class MainPosView {
    MAIN,
    TOTAL,
}
