/*
 * Lists account transaction kinds; UNKNOWN serves as AccountTransaction's default type.
 */
package net.selsania.korona.pos.next.print.next.models.receipt

enum class AccountTransactionType {
    DEPOSIT,
    WITHDRAWAL,
    UNKNOWN
}
