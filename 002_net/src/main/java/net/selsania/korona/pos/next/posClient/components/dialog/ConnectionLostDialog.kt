package net.selsania.korona.pos.next.posClient.components.dialog

/**
 * Immutable; defaults are state false, initialConnection true, couplingPending false. Change it
 * through copy().
 */
data class ConnectionLostDialog(
    val state: Boolean = false,
    val initialConnection: Boolean = true,
    val couplingPending: Boolean = false
)
