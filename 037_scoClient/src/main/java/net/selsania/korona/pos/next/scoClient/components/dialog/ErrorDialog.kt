package net.selsania.korona.pos.next.scoClient.components.dialog

/**
 * Immutable, so updates need copy(). message is nullable, while title defaults to empty.
 */
data class ErrorDialog(
    val state: Boolean = false,
    val title: String = "",
    val message: String? = null
)
