/*
 * Maps the sales_transaction_archive table with Exposed and stores each sales transaction as a
 * JSON document in one column. Alongside the document, only id, isEmpty and finished are written
 * from code; the other columns are marked databaseGenerated, so the inserts and updates here never
 * set them. The methods read those columns only for filtering and sorting, and they return the
 * decoded document. Each method opens its own transaction on the Database it is given, so calls
 * share no state.
 */
package net.selsania.korona.pos.next.core.data.store.dao.core

import java.math.BigDecimal
import java.math.RoundingMode
import java.time.OffsetDateTime
import java.util.UUID

import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.data.store.dao.Defaults
import net.selsania.korona.pos.next.core.data.store.dao.models.Page

import org.jetbrains.exposed.sql.Column
import org.jetbrains.exposed.sql.Database
import org.jetbrains.exposed.sql.Op
import org.jetbrains.exposed.sql.SortOrder
import org.jetbrains.exposed.sql.SqlExpressionBuilder.eq
import org.jetbrains.exposed.sql.Table
import org.jetbrains.exposed.sql.and
import org.jetbrains.exposed.sql.deleteWhere
import org.jetbrains.exposed.sql.insert
import org.jetbrains.exposed.sql.javatime.timestampWithTimeZone
import org.jetbrains.exposed.sql.json.json
import org.jetbrains.exposed.sql.selectAll
import org.jetbrains.exposed.sql.update
import org.jetbrains.exposed.sql.transactions.transaction

object SalesTransactionArchiveDao : Table("sales_transaction_archive") {
  /**
   * The row key used by update, delete and the id lookups; upsert itself matches rows by number.
   */
  val id = uuid("id").uniqueIndex()
  val number = varchar("number", length = 128).databaseGenerated().uniqueIndex()
  val posId = uuid("pos_id").databaseGenerated()
  val posNumber = varchar("pos_number", length = 128).databaseGenerated()
  val cashierId = uuid("cashier_id").databaseGenerated().nullable()
  val cashierNumber = varchar("cashier_number", length = 128).databaseGenerated().nullable()
  val organizationalUnitId = uuid("organizational_unit_id").databaseGenerated()
  val organizationalUnitNumber = varchar("organizational_unit_number", length = 128).databaseGenerated()
  val orderNumber = varchar("order_number", length = 128).databaseGenerated().nullable().index()
  val lockedPosId = uuid("locked_pos_id").databaseGenerated().nullable().index()

  // state
  val isEmpty = bool("is_empty")
  /**
   * Like the other databaseGenerated columns, upsert never writes this, so its value comes from
   * the database side.
   */
  val voided = bool("voided").databaseGenerated()
  val canceled = bool("canceled").databaseGenerated()
  val reversal = bool("reversal").databaseGenerated()

  // times
  val createTime = timestampWithTimeZone("create_time").databaseGenerated()
  /**
   * Written from SalesTransaction.isFinished on every insert and update, so it always follows the
   * stored document.
   */
  val finished = bool("finished")
  val finishTime = timestampWithTimeZone("finish_time").databaseGenerated().nullable()

  // document
  val document: Column<SalesTransaction> = json(
    "document",
    serialize = { Defaults.jsonDao.encodeToString(SalesTransaction.serializer(), it) },
    deserialize = { Defaults.jsonDao.decodeFromString(SalesTransaction.serializer(), it) },
  )

  fun page(
    length: Int,
    page: Int,
    filterNumber: String?,
    filterPosId: UUID? = null,
    filterOrganizationalUnitId: UUID? = null,
    filterFinishTimeStart: OffsetDateTime? = null,
    filterFinishTimeEnd: OffsetDateTime? = null,
    sort: String? = null,
    sortOrder: SortOrder,
    dbCore: Database,
    skipCount: Boolean = false,
  ): Page<SalesTransaction> {
    // Pages are 1-based: page 1 with length 20 gives offset 0, and page 3 gives offset 40.
    val offset = (length * page - length).toLong()

    // Filters start from Op.TRUE and are joined with AND, and each null argument adds nothing, so
    // passing no filters matches every row.
    val query = selectAll().where {
      var expr: Op<Boolean> = Op.TRUE
      filterNumber?.let { expr = expr.and(number eq it) }
      filterPosId?.let { expr = expr.and(posId eq it) }
      filterOrganizationalUnitId?.let { expr = expr.and(organizationalUnitId eq it) }
      // When either finish-time bound is given, rows with a null finishTime are excluded.
      filterFinishTimeStart?.let { expr = expr.and(finishTime.isNotNull()).and(finishTime.greaterEq(it)) }
      filterFinishTimeEnd?.let { expr = expr.and(finishTime.isNotNull()).and(finishTime.lessEq(it)) }
      expr
    }

    // Any sort key other than these four, including null, adds no ORDER BY, so the database
    // decides the row order.
    when (sort) {
      "id" -> query.orderBy(id to sortOrder)
      "number" -> query.orderBy(number to sortOrder)
      "finishTime" -> query.orderBy(finishTime to sortOrder)
      "createTime" -> query.orderBy(createTime to sortOrder)
      else -> {}
    }

    // With skipCount both totals are -1 and no count query runs. The count and the page fetch use
    // separate transactions, so rows written between them can make the two disagree.
    val resultsTotal = if (skipCount) -1 else transaction(dbCore) { query.count().toInt() }
    // This is a ceiling division. For 45 rows and length 20, 2.25 rounds up to 3 pages. A length
    // of 0 gives no pages.
    val pagesTotal = if (skipCount) -1 else if (length == 0) 0 else (BigDecimal(resultsTotal).divide(BigDecimal(length), 2, RoundingMode.UP)
      .setScale(0, RoundingMode.UP).toInt())
    // The returned page size is results.size, which can be smaller than length on the last page.
    val results = transaction(dbCore) { query.limit(length).offset(offset).mapNotNull { it[document] } }
    return Page(resultsTotal, results.size, pagesTotal, page, results)
  }

  fun upsert(salesTransaction: SalesTransaction, dbCore: Database) = transaction(dbCore) {
    // number has a unique index, so at most one row matches and singleOrNull cannot see two.
    val record = SalesTransactionArchiveDao.selectAll().where { number eq salesTransaction.number }.singleOrNull()
    if (record == null) {
      SalesTransactionArchiveDao.insert {
        it[id] = salesTransaction.id
        it[document] = salesTransaction
        it[isEmpty] = salesTransaction.isEmpty
        it[finished] = salesTransaction.isFinished
      }
    } else {
      // The existing row keeps its stored id, even if salesTransaction.id differs, because only
      // the document, isEmpty and finished are replaced.
      SalesTransactionArchiveDao.update({ SalesTransactionArchiveDao.id eq record[SalesTransactionArchiveDao.id] }) {
        it[document] = salesTransaction
        it[isEmpty] = salesTransaction.isEmpty
        it[finished] = salesTransaction.isFinished
      }
    }
  }

  /**
   * Returns the number of rows deleted, which is 0 when the id is unknown.
   */
  fun deleteById(transactionId: UUID, dbCore: Database) = transaction(dbCore) {
    SalesTransactionArchiveDao.deleteWhere { id eq transactionId }
  }

  /**
   * Returns null when no row has this id.
   */
  fun findOneById(id: UUID, dbCore: Database): SalesTransaction? = transaction(dbCore) {
    SalesTransactionArchiveDao.selectAll().where { SalesTransactionArchiveDao.id eq id }.limit(1)
      .mapNotNull { it[document] }
      .firstOrNull()
  }

  /**
   * Loads and decodes every row at once, with no limit.
   */
  fun getAll(dbCore: Database): List<SalesTransaction> = transaction(dbCore) {
    SalesTransactionArchiveDao.selectAll().map { it[document] }
  }

  fun findOneByNumber(number: String, dbCore: Database): SalesTransaction? = transaction(dbCore) {
    SalesTransactionArchiveDao.selectAll().where { SalesTransactionArchiveDao.number eq number }.limit(1)
      .mapNotNull { it[document] }
      .firstOrNull()
  }

  /**
   * Counts the matching rows rather than selecting one, and returns true for any count above zero.
   */
  fun existsById(id: UUID, dbCore: Database): Boolean = transaction(dbCore) {
    SalesTransactionArchiveDao.selectAll().where { SalesTransactionArchiveDao.id eq id }.count() > 0L
  }

}
