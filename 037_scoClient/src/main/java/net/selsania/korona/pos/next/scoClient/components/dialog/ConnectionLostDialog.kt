package net.selsania.korona.pos.next.scoClient.components.dialog

/**
 * Immutable, so updates need copy(). It defaults to hidden, with initialConnection true.
 */
data class ConnectionLostDialog(
    val state: Boolean = false,
    val initialConnection: Boolean = true,
    val couplingPending: Boolean = false
)
