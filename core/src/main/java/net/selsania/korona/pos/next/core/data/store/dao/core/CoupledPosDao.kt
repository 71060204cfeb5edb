/*
 * Maps the coupled_pos table with Exposed and reads, writes and deletes CoupledPos rows in it.
 * Each method opens its own transaction on the Database passed in, so callers need no surrounding
 * transaction. Rows are keyed by posId, and token lookups go through a plain index.
 */
package net.selsania.korona.pos.next.core.data.store.dao.core

import java.util.UUID
import org.jetbrains.exposed.sql.Database
import org.jetbrains.exposed.sql.SqlExpressionBuilder.eq
import org.jetbrains.exposed.sql.Table
import org.jetbrains.exposed.sql.deleteWhere
import org.jetbrains.exposed.sql.selectAll
import org.jetbrains.exposed.sql.upsert
import org.jetbrains.exposed.sql.transactions.transaction

object CoupledPosDao : Table("coupled_pos") {
    /**
     * The unique index allows at most one row per POS; since the table declares no primary key,
     * upsert matches on this column.
     */
    val posId = uuid("pos_id").uniqueIndex()
    val coupledId = uuid("coupled_id").index()
    /**
     * Indexed but not unique, so several rows may hold the same token.
     */
    val token = text("token").index()
    val receiptNumberPrefix = text("receipt_number_prefix")
    val configuration = text("configuration").nullable()

    /**
     * Returns the number of deleted rows, which is 0 when no row has this posId.
     */
    fun deleteById(posId: UUID, dbCore: Database) = transaction(dbCore) {
        CoupledPosDao.deleteWhere {
            CoupledPosDao.posId.eq(posId)
        }
    }

    fun existsById(posId: UUID, dbCore: Database) = transaction(dbCore) {
        // The unique posId index keeps this count at 0 or 1.
        CoupledPosDao.selectAll().where { CoupledPosDao.posId.eq(posId) }.count() > 0
    }

    fun findOneByPosId(posId: UUID, dbCore: Database) = transaction(dbCore) {
        CoupledPosDao.selectAll().where {
            CoupledPosDao.posId.eq(posId)
        }.limit(1).map {
            CoupledPos(
                posId = it[CoupledPosDao.posId],
                coupledId = it[CoupledPosDao.coupledId],
                token = it[CoupledPosDao.token],
                receiptNumberPrefix = it[CoupledPosDao.receiptNumberPrefix],
                configuration = it[CoupledPosDao.configuration],
            )
        }.firstOrNull()
    }

    /**
     * If several rows share the token, limit(1) returns one of them with no ordering set; returns
     * null when none match.
     */
    fun findOneByToken(token: String, dbCore: Database) = transaction(dbCore) {
        CoupledPosDao.selectAll().where {
            CoupledPosDao.token.eq(token)
        }.limit(1).map {
            CoupledPos(
                posId = it[CoupledPosDao.posId],
                coupledId = it[CoupledPosDao.coupledId],
                token = it[CoupledPosDao.token],
                receiptNumberPrefix = it[CoupledPosDao.receiptNumberPrefix],
                configuration = it[CoupledPosDao.configuration],
            )
        }.firstOrNull()
    }

    /**
     * Inserts a new row, or overwrites the other four columns when posId already exists, so a null
     * configuration replaces a stored one.
     */
    fun upsert(coupledPos: CoupledPos, dbCore: Database) = transaction(dbCore) {
        CoupledPosDao.upsert { table ->
            table[CoupledPosDao.posId] = coupledPos.posId
            table[CoupledPosDao.coupledId] = coupledPos.coupledId
            table[CoupledPosDao.token] = coupledPos.token
            table[CoupledPosDao.receiptNumberPrefix] = coupledPos.receiptNumberPrefix
            table[CoupledPosDao.configuration] = coupledPos.configuration
        }
    }

    /**
     * Reads every row with no filter or ordering; an empty table gives an empty list.
     */
    fun getAll(dbCore: Database): List<CoupledPos> = transaction(dbCore) {
        CoupledPosDao.selectAll()
            .mapNotNull { row ->
                CoupledPos(
                    posId = row[CoupledPosDao.posId],
                    coupledId = row[CoupledPosDao.coupledId],
                    token = row[CoupledPosDao.token],
                    receiptNumberPrefix = row[CoupledPosDao.receiptNumberPrefix],
                    configuration = row[CoupledPosDao.configuration],
                )
            }
    }
}
