/*
 * Keeps one row per POS holding its running receipt count and Z count, with reads and writes done
 * through the Exposed table API. Each method opens a transaction on the database it is given.
 * Callers handing out numbers go through findNextReceiptNumber, which reads the row, increments it
 * and writes it back. The Z count is only read here unless updateZCount stores a new value.
 */
package net.selsania.korona.pos.next.core.data.store.dao.core

import java.util.UUID

import org.jetbrains.exposed.sql.Database
import org.jetbrains.exposed.sql.Table
import org.jetbrains.exposed.sql.selectAll
import org.jetbrains.exposed.sql.transactions.transaction
import org.jetbrains.exposed.sql.upsert

object PosNumberBagDao : Table("pos_number_bag") {

    /**
     * The unique index on pos_id means an upsert for a POS replaces its row rather than adding a
     * second one.
     */
    private val posId = uuid("pos_id").uniqueIndex()
    private val receiptCount = long("receipt_count")
    private val zCount = long("z_count")

    // Find
    fun findNextReceiptNumber(
        posId: UUID,
        receiptNumberPrefix: String,
        dbCore: Database
    ) = transaction(dbCore) {
        // A receipt number is only issued for a POS that already has a row; none is created here.
        val bag = findOneById(posId, dbCore)
            ?: throw IllegalArgumentException("Could not found transaction bag for pos $posId")

        // For example, a stored count of 41 with prefix "R" saves 42 and returns "R-42".
        val newReceiptNumber = bag.receiptCount + 1

        upsert(bag.copy(receiptCount = newReceiptNumber), dbCore)

        "$receiptNumberPrefix-$newReceiptNumber"
    }

    fun findZCounter(posId: UUID, dbCore: Database): Long? = transaction(dbCore) {
        findOneById(posId, dbCore)?.zCount
    }

    /**
     * Reads only and persists nothing, so repeated calls return the same value; with no row it
     * yields 1.
     */
    fun findNextZCounter(posId: UUID, dbCore: Database): Long? {
        return transaction(dbCore) {
            (findOneById(posId, dbCore)?.zCount ?: 0L) + 1
        }
    }

    // Find One by ID
    fun findOneById(posId: UUID, dbCore: Database): TransactionNumberBag? = transaction(dbCore) {
        this@PosNumberBagDao.selectAll()
            .where { this@PosNumberBagDao.posId eq posId }
            .limit(1)
            .map {
                TransactionNumberBag(
                    posId = it[this@PosNumberBagDao.posId],
                    receiptCount = it[this@PosNumberBagDao.receiptCount],
                    zCount = it[this@PosNumberBagDao.zCount]
                )
            }.firstOrNull()
    }

    // Update
    fun upsert(transactionNumberBag: TransactionNumberBag, dbCore: Database) = transaction(dbCore) {
        this@PosNumberBagDao.upsert {
            it[this@PosNumberBagDao.posId] = transactionNumberBag.posId
            it[this@PosNumberBagDao.receiptCount] = transactionNumberBag.receiptCount
            it[this@PosNumberBagDao.zCount] = transactionNumberBag.zCount
        }
    }

    fun updateZCount(
        posId: UUID,
        zCount: Long,
        dbCore: Database
    ) = transaction(dbCore) {
        // Does nothing when the POS has no row, and the stored receipt count is written back
        // unchanged.
        findOneById(posId, dbCore)?.let { bag ->
            upsert(bag.copy(zCount = zCount), dbCore)
        }
    }
}
