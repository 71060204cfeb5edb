/*
 * Holds whether the connection-lost dialog is shown; the auth call toggles it.
 */
package net.selsania.korona.pos.next.sharedPos.views

data class ConnectionLostDialog(
    var state: Boolean = false
)
