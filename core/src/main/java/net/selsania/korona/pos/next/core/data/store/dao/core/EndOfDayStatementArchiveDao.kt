/*
 * Stores end-of-day statements as JSON documents in an Exposed table, with a unique index on the
 * statement id and an index on the POS id. Each method opens its own transaction on the Database
 * passed in. Upsert writes a row keyed by the statement's own id, and the lookups read the
 * document column back. Page counts one POS's rows and then fetches a clamped slice of them.
 */
package net.selsania.korona.pos.next.core.data.store.dao.core

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.UUID

import net.selsania.korona.pos.next.core.data.models.EndOfDayStatement
import net.selsania.korona.pos.next.core.data.store.dao.Defaults
import net.selsania.korona.pos.next.core.data.store.dao.models.Page

import org.jetbrains.exposed.sql.Database
import org.jetbrains.exposed.sql.Table
import org.jetbrains.exposed.sql.selectAll
import org.jetbrains.exposed.sql.upsert
import org.jetbrains.exposed.sql.json.json
import org.jetbrains.exposed.sql.transactions.transaction

object EndOfDayStatementArchiveDao : Table("end_of_day_statement_archive") {

  private val id = uuid("id").uniqueIndex()
  private val posId = uuid("pos_id").index()

  private val document = json<EndOfDayStatement>(
    "document", Defaults.jsonDao
  )

  fun getAll(dbCore: Database) = transaction(dbCore) {
    EndOfDayStatementArchiveDao.selectAll()
      .map { it[document] }.toList()
  }

      fun findOneById(eodId: UUID, dbCore: Database) = transaction(dbCore) {
    EndOfDayStatementArchiveDao.selectAll()
      .where { EndOfDayStatementArchiveDao.id eq eodId }.limit(1)
      .map { it[document] }.firstOrNull()
  }

  /**
   * The row id is taken from the statement itself, so the caller's posId is the only value stored
   * beside the document.
   */
  fun upsert(posId: UUID, eod: EndOfDayStatement, dbCore: Database) = transaction(dbCore) {
    EndOfDayStatementArchiveDao.upsert {
      it[EndOfDayStatementArchiveDao.id] = eod.id
      it[this.posId] = posId
      it[document] = eod
    }
  }

  fun page(length: Int, page: Int, posId: UUID, dbCore: Database): Page<EndOfDayStatement> {
    // Length is clamped to 0..1000 and page to at least 1, so length 2000 with page 0 reads the
    // first 1000 rows.
    val lengthValidated = when {
      length < 0  -> 0
      length > 1000 -> 1000
      else -> length
    }
    val pageValidated = when {
      page < 1  -> 1
      else -> page
    }
    val query = EndOfDayStatementArchiveDao.selectAll()
      .where { this@EndOfDayStatementArchiveDao.posId eq posId }
    // Count and fetch run in separate transactions, so rows written between them can make the
    // results disagree with the total.
    val resultsTotal = transaction(dbCore) {
      query.count().toInt()
    }
    // Number of pages, rounded up; no pages when the page length is zero
    val pagesTotal = if (lengthValidated == 0) 0 else BigDecimal(resultsTotal)
      .divide(BigDecimal(lengthValidated), 0, RoundingMode.UP)
      .toInt()

    // This is the offset of the page's first row: page 3 with length 25 gives 3*25-25 = 50.
    val start: Long = (pageValidated * lengthValidated - lengthValidated).toLong()

    val results = transaction(dbCore) {
      query.limit(lengthValidated).offset(start).mapNotNull {
        it[document]
      }.toList()
    }
    return Page(resultsTotal,
      results.size,
      pagesTotal,
      pageValidated,
      results
    )
  }
}
