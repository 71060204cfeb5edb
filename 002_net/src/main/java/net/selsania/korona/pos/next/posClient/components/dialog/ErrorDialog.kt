package net.selsania.korona.pos.next.posClient.components.dialog

/**
 * Immutable; title and message default to empty strings. Change it through copy().
 */
data class ErrorDialog(
    val state: Boolean = false,
    val title: String = "",
    val message: String = ""
)
