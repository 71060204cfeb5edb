/*
 * Holds one end-of-day statement for a POS, with its date and an optional error text.
 */
package net.selsania.korona.pos.next.core.data.store.dao.core

import java.time.OffsetDateTime
import java.util.UUID

import net.selsania.korona.pos.next.core.data.models.EndOfDayStatement

data class EndOfDayStatementSpool(
  val posId: UUID,
  val id: UUID,
  val date: OffsetDateTime,
  val endOfDayStatement: EndOfDayStatement,
  val error: String? = null
)
