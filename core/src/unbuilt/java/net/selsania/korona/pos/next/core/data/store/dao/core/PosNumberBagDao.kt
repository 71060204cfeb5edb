/*
 * Keeps one row of receipt and Z counters per POS. Each method opens a transaction on the passed
 * database, and its calls to findOneById and upsert run inside that transaction, so the read and
 * write for a new receipt number share one transaction.
 */
package net.selsania.korona.pos.next.core.data.store.dao.core

import java.util.UUID

import org.jetbrains.exposed.sql.Column
import org.jetbrains.exposed.sql.Database
import org.jetbrains.exposed.sql.Table
import org.jetbrains.exposed.sql.selectAll
import org.jetbrains.exposed.sql.transactions.transaction
import org.jetbrains.exposed.sql.upsert

object PosNumberBagDao : Table("pos_number_bag") {
  private val posId: Column<UUID> = uuid("pos_id").uniqueIndex()
  private val receiptCount: Column<Long> = long("receipt_count")
  private val zCount: Column<Long> = long("z_count")

  /**
   * Throws when the POS has no row; with receiptCount 41 and prefix R it stores 42 and returns
   * R-42.
   */
  fun findNextReceiptNumber(posId: UUID, receiptNumberPrefix: String, dbCore: Database): String =
    transaction(dbCore) {
      val bag = findOneById(posId, dbCore)
        ?: throw IllegalArgumentException("Could not found transaction bag for pos $posId")
      val newReceiptNumber = bag.receiptCount + 1
      upsert(bag.copy(receiptCount = newReceiptNumber), dbCore)
      "$receiptNumberPrefix-$newReceiptNumber"
    }

  fun findZCounter(posId: UUID, dbCore: Database) = transaction(dbCore) {
    findOneById(posId, dbCore)?.zCount
  }

  fun findOneById(posId: UUID, dbCore: Database): TransactionNumberBag? = transaction(dbCore) {
    selectAll()
      .where { PosNumberBagDao.posId eq posId }.limit(1)
      .map {
        TransactionNumberBag(
          posId = it[PosNumberBagDao.posId],
          receiptCount = it[receiptCount],
          zCount = it[zCount]
        )
      }
      .firstOrNull()
  }

  /**
   * Rows conflict on the unique posId index, so this replaces both counters.
   */
  fun upsert(transactionNumberBag: TransactionNumberBag, dbCore: Database) = transaction(dbCore) {
    upsert {
      it[posId] = transactionNumberBag.posId
      it[receiptCount] = transactionNumberBag.receiptCount
      it[zCount] = transactionNumberBag.zCount
    }
  }

  /**
   * Does nothing when the POS has no row, and otherwise leaves receiptCount untouched.
   */
  fun updateZCount(posId: UUID, zCount: Long, dbCore: Database) = transaction(dbCore) {
    findOneById(posId, dbCore)?.let {
      upsert(it.copy(zCount = zCount), dbCore)
    }
  }
}
