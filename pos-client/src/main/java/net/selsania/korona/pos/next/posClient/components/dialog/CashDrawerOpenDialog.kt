/*
 * Holds whether the cash drawer open notice is currently shown.
 */
package net.selsania.korona.pos.next.posClient.components.dialog

data class CashDrawerOpenDialog(
    val state: Boolean = false
)
