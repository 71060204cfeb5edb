/*
 * Archives end-of-day statements, storing each one whole as a JSON column alongside its own id and
 * the POS it belongs to. Statements can be listed in full, looked up by id, or read one page at a
 * time for a single POS. Writes are upserts keyed on the statement id, so saving the same
 * statement again replaces the stored document. Paging clamps its inputs, then counts and fetches
 * the matching rows in two separate transactions.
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
import org.jetbrains.exposed.sql.json.json
import org.jetbrains.exposed.sql.selectAll
import org.jetbrains.exposed.sql.statements.UpsertStatement
import org.jetbrains.exposed.sql.transactions.transaction
import org.jetbrains.exposed.sql.upsert

object EndOfDayStatementArchiveDao : Table("end_of_day_statement_archive") {

    /**
     * The unique index on id is what lets a repeated upsert of the same statement overwrite the
     * existing row.
     */
    private val id = uuid("id").uniqueIndex()
    private val posId = uuid("pos_id").index()
    /**
     * The document is encoded and decoded with the shared Defaults.jsonDao serializer, so reading
     * it back depends on that configuration.
     */
    private val document = json<EndOfDayStatement>(
        name =  "document",
        { Defaults.jsonDao.encodeToString(EndOfDayStatement.serializer(), it) },
        { Defaults.jsonDao.decodeFromString(EndOfDayStatement.serializer(), it) }
    )

    // List
    fun getAll(dbCore: Database): List<EndOfDayStatement> = transaction(dbCore) {
        selectAll().map { it[document] }
    }

    // Find
    fun findOneById(eodId: UUID, dbCore: Database): EndOfDayStatement? = transaction(dbCore) {
        selectAll().where { id eq eodId }.limit(1).map { it[document] }.firstOrNull()
    }

    // Upsert
    fun upsert(posId: UUID, eod: EndOfDayStatement, dbCore: Database): UpsertStatement<Long> = transaction(dbCore) {
        EndOfDayStatementArchiveDao.upsert {
            it[EndOfDayStatementArchiveDao.id] = eod.id
            it[EndOfDayStatementArchiveDao.posId] = posId
            it[EndOfDayStatementArchiveDao.document] = eod
        }
    }

    // Page
    fun page(
        length: Int,
        page: Int,
        posId: UUID,
        dbCore: Database
    ): Page<EndOfDayStatement> {
        // Page size is clamped to the range 0 to 1000.
        val lengthValidated = when {
            length < 0 -> 0
            length > 1000 -> 1000
            else -> length
        }

        // Pages are numbered from 1, and any lower value is treated as the first page.
        val pageValidated = when {
            page < 1 -> 1
            else -> page
        }

        // Gives the row offset (page - 1) * length, for example page 3 with length 20 starts at
        // row 40.
        val start: Long = ((pageValidated * lengthValidated) - lengthValidated).toLong()

        val query = selectAll().where { this@EndOfDayStatementArchiveDao.posId eq posId }

        // The count runs in its own transaction, separate from the fetch below.
        val resultsTotal = transaction(dbCore) {
            query.count().toInt()
        }
        // A ceiling division, for example 45 results at length 20 gives 2.25 and rounds up to 3
        // pages, while a length of 0 reports 0 pages.
        val pagesTotal = if (lengthValidated == 0) 0 else BigDecimal(resultsTotal)
            .divide(BigDecimal(lengthValidated), 2, RoundingMode.UP)
            .setScale(0, RoundingMode.UP)
            .toInt()

        val results = transaction(dbCore) {
            query.limit(lengthValidated).offset(start).mapNotNull { it[document] }
        }

        // resultsThisPage is the number of rows actually fetched, so it can be smaller than the
        // page size on the last page.
        return Page(
            resultsTotal = resultsTotal,
            resultsThisPage = results.size,
            pagesTotal = pagesTotal,
            page = pageValidated,
            results = results
        )
    }
}
