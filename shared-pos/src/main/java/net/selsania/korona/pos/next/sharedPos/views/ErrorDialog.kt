/*
 * Describes an error dialog; a true state shows it with its title and message.
 */
package net.selsania.korona.pos.next.sharedPos.views

data class ErrorDialog(
    val state: Boolean = false,
    val title: String = "",
    val message: String = "",
)
