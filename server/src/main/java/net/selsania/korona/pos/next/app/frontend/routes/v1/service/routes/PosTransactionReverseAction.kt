package net.selsania.korona.pos.next.app.frontend.routes.v1.service.routes

/**
 * What the void endpoint does with a booked pos transaction: VOID voids it, REVERSE books a
 * reversal of it.
 */
enum class PosTransactionReverseAction {
    REVERSE,
    VOID,
}
