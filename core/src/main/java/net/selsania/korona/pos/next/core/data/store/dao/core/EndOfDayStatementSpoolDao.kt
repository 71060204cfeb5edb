/*
 * Spools end-of-day statements into a table with one row per statement id. Each row stores the
 * statement as JSON, alongside its POS id, last spool time and an optional error. Each method runs
 * in its own transaction on the passed database: upsert writes or replaces a row, deleteById drops
 * one, and getAll reads every row back as EndOfDayStatementSpool values.
 */
package net.selsania.korona.pos.next.core.data.store.dao.core

import java.time.OffsetDateTime
import java.util.UUID

import net.selsania.korona.pos.next.core.data.models.EndOfDayStatement
import net.selsania.korona.pos.next.core.data.store.dao.Defaults

import org.jetbrains.exposed.sql.Column
import org.jetbrains.exposed.sql.Database
import org.jetbrains.exposed.sql.SqlExpressionBuilder.eq
import org.jetbrains.exposed.sql.Table
import org.jetbrains.exposed.sql.deleteWhere
import org.jetbrains.exposed.sql.javatime.timestampWithTimeZone
import org.jetbrains.exposed.sql.json.json
import org.jetbrains.exposed.sql.selectAll
import org.jetbrains.exposed.sql.transactions.transaction
import org.jetbrains.exposed.sql.upsert

object EndOfDayStatementSpoolDao : Table("end_of_day_statement_spool") {
  val posId: Column<UUID> = uuid("pos_id").index()
  val id: Column<UUID> = uuid("id").uniqueIndex()
  private val lastSpoolTime: Column<OffsetDateTime> = timestampWithTimeZone("last_spool_time")
  val error = text("error").nullable()
  private val endOfDayStatement: Column<EndOfDayStatement> = json<EndOfDayStatement>(
    "document", Defaults.jsonDao
  )

  /**
   * With no primary key declared, the unique index on id decides conflicts, so spooling the same
   * id again overwrites its time, error and document; error resets to null when omitted.
   */
  fun upsert(
    posId: UUID, id: UUID, date: OffsetDateTime,
    endOfDayStatement: EndOfDayStatement, error: String? = null,
    dbCore: Database
  ) = transaction(dbCore) {
    upsert {
      it[EndOfDayStatementSpoolDao.posId] = posId
      it[EndOfDayStatementSpoolDao.id] = id
      it[lastSpoolTime] = date
      it[EndOfDayStatementSpoolDao.error] = error
      it[EndOfDayStatementSpoolDao.endOfDayStatement] = endOfDayStatement
    }
  }

  fun deleteById(statementId: UUID, dbCore: Database) = transaction(dbCore) {
    deleteWhere {
      EndOfDayStatementSpoolDao.id eq statementId
    }
  }

  /**
   * Returns every row, unfiltered and in no set order.
   */
  fun getAll(dbCore: Database) = transaction(dbCore) {
    selectAll().map {
      EndOfDayStatementSpool(
        it[posId],
        it[EndOfDayStatementSpoolDao.id],
        it[lastSpoolTime],
        it[endOfDayStatement],
        it[error]
      )
    }
  }
}
