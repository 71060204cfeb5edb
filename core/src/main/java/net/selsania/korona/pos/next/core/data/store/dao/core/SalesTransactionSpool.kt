/*
 * Pairs a sales transaction with its spool date and an error, null when none was recorded.
 */
package net.selsania.korona.pos.next.core.data.store.dao.core

import java.time.OffsetDateTime

import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction

data class SalesTransactionSpool(
  val transaction: SalesTransaction,
  val date: OffsetDateTime,
  val error: String? = null
)
