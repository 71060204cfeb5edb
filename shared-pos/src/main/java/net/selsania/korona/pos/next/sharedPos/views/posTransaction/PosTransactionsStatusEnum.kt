/*
 * Selects whether the transaction list loads booked or parked transactions.
 */
package net.selsania.korona.pos.next.sharedPos.views.posTransaction

enum class PosTransactionsStatusEnum {
    BOOKED,
    PARKED
}
