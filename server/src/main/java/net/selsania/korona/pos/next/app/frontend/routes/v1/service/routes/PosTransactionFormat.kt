/*
 * Defines two constants, RECEIPT and GIFT_RECEIPT, naming a transaction output format.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.service.routes

enum class PosTransactionFormat {
    RECEIPT,
    GIFT_RECEIPT,
}
