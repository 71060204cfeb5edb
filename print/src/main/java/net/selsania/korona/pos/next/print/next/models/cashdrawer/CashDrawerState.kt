/*
 * Lists the three states reported for a cash drawer, including when none is provided.
 */
package net.selsania.korona.pos.next.print.next.models.cashdrawer

enum class CashDrawerState {
    OPEN,
    CLOSED,
    NOT_PROVIDED
}
