/*
 * Keeps a table of spooled sales transactions. Each row stores the whole transaction as a JSON
 * document, next to a few flat columns that make simpler queries possible. Writes go through
 * upsert, either directly or through batchUpsert: it looks up a row by transaction number, then
 * inserts or updates it, setting the spool time and any error text. Reads rebuild
 * SalesTransactionSpool values from the document, the spool time and the error only. Every method
 * takes the target Database and runs its work in a transaction block on it.
 */
package net.selsania.korona.pos.next.core.data.store.dao.core

import java.time.OffsetDateTime
import java.util.UUID

import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.data.store.dao.Defaults

import org.jetbrains.exposed.sql.Database
import org.jetbrains.exposed.sql.SqlExpressionBuilder.eq
import org.jetbrains.exposed.sql.Table
import org.jetbrains.exposed.sql.deleteWhere
import org.jetbrains.exposed.sql.insert
import org.jetbrains.exposed.sql.selectAll
import org.jetbrains.exposed.sql.update
import org.jetbrains.exposed.sql.transactions.transaction
import org.jetbrains.exposed.sql.javatime.timestampWithTimeZone
import org.jetbrains.exposed.sql.json.json

/**
 * Table of spooled sales transactions.
 */
object SalesTransactionSpoolDao : Table("sales_transaction_spool") {
    val id = uuid("id").uniqueIndex()

    //Additional properties for less complex queries
    val number = varchar("number", 128).databaseGenerated().uniqueIndex()
    /**
     * Database-generated columns are never set by the insert or update here; their values come
     * from the database.
     */
    val orderNumber = varchar("order_number", 128).databaseGenerated().nullable().index()
    val lockedPosId = uuid("locked_pos_id").databaseGenerated().nullable().index()
    /**
     * Unlike the generated flags, isEmpty and finished are copied from the transaction on every
     * insert and update.
     */
    val isEmpty = bool("is_empty")
    val voided = bool("voided").databaseGenerated()
    val canceled = bool("canceled").databaseGenerated()
    val reversal = bool("reversal").databaseGenerated()
    val finished = bool("finished")

    val lastSpoolTime = timestampWithTimeZone("last_spool_time")
    /**
     * Null means no error was recorded. Each upsert overwrites this column, so an upsert with a
     * null error clears an earlier error.
     */
    val error = text("error").nullable()

    val document = json<SalesTransaction>("document", Defaults.jsonDao)

    /**
     * Runs each upsert inside one outer transaction block on dbCore; an empty list writes nothing.
     */
    fun batchUpsert(salesTransactions: List<SalesTransactionSpool>, dbCore: Database) {
        transaction (db = dbCore) {
            salesTransactions.forEach {
                upsert(it.transaction, it.date, it.error, dbCore)
            }
        }
    }

    fun upsert(salesTransaction: SalesTransaction, date: OffsetDateTime, error: String? = null, dbCore: Database) = transaction (db = dbCore) {
        // The match is on number, not id. If a row has number N and id A, an upsert of a
        // transaction with number N and id B updates that row, and its id stays A.
        val existingSalesTransaction = SalesTransactionSpoolDao.selectAll()
            .where { SalesTransactionSpoolDao.number eq salesTransaction.number }
            .limit(1)
            .singleOrNull()
        if (existingSalesTransaction == null) {
            SalesTransactionSpoolDao.insert {
                it[SalesTransactionSpoolDao.id] = salesTransaction.id
                it[SalesTransactionSpoolDao.isEmpty] = salesTransaction.isEmpty
                it[SalesTransactionSpoolDao.finished] = salesTransaction.isFinished
                it[SalesTransactionSpoolDao.lastSpoolTime] = date
                it[SalesTransactionSpoolDao.error] = error
                it[SalesTransactionSpoolDao.document] = salesTransaction
            }
        } else {
            // The update targets the matched row by its stored id and never rewrites the id
            // column.
            SalesTransactionSpoolDao.update({ SalesTransactionSpoolDao.id eq existingSalesTransaction[SalesTransactionSpoolDao.id] }) { statement ->
                statement[SalesTransactionSpoolDao.isEmpty] = salesTransaction.isEmpty
                statement[SalesTransactionSpoolDao.finished] = salesTransaction.isFinished
                statement[SalesTransactionSpoolDao.lastSpoolTime] = date
                statement[SalesTransactionSpoolDao.error] = error
                statement[SalesTransactionSpoolDao.document] = salesTransaction
            }
        }
    }

    /**
     * Returns how many rows were deleted, which is zero when no row has this id.
     */
    fun deleteById(transactionId: UUID, dbCore: Database) = transaction (db = dbCore) {
        SalesTransactionSpoolDao.deleteWhere {
            SalesTransactionSpoolDao.id eq transactionId
        }
    }

    fun getAll(dbCore: Database) = transaction (db = dbCore) {
        // Only the document, spool time and error are read, so the flat flag columns never reach
        // callers.
        SalesTransactionSpoolDao.selectAll().map {
            SalesTransactionSpool(
                transaction = it[SalesTransactionSpoolDao.document],
                date = it[SalesTransactionSpoolDao.lastSpoolTime],
                error = it[SalesTransactionSpoolDao.error]
            )
        }
    }

    /**
     * An empty ids list returns an empty list without opening a transaction, so no empty IN clause
     * is ever built.
     */
    fun findByIds(ids: List<UUID>, dbCore: Database) = if (ids.isEmpty()) {
        listOf()
    } else {
        transaction (db = dbCore) {
            SalesTransactionSpoolDao.selectAll().where { SalesTransactionSpoolDao.id inList ids }.map {
                SalesTransactionSpool(
                    transaction = it[SalesTransactionSpoolDao.document],
                    date = it[SalesTransactionSpoolDao.lastSpoolTime],
                    error = it[SalesTransactionSpoolDao.error]
                )
            }
        }
    }

    /**
     * True when at least one row has this id.
     */
    fun existsById(id: UUID, dbCore: Database) = transaction (db = dbCore) {
        SalesTransactionSpoolDao
            .selectAll()
            .where { SalesTransactionSpoolDao.id eq id }
            .count() > 0
    }
}
