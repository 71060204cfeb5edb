/*
 * Carries a single account transaction as a ProducerContext for code that accepts one.
 */
package net.selsania.korona.pos.next.core.data.models

import net.selsania.korona.pos.next.core.data.models.account.AccountTransaction

data class AccountTransactionContext(
    val accountTransaction: AccountTransaction,
) : ProducerContext
