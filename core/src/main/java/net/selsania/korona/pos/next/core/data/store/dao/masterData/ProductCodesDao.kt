/*
 * Keeps the product_codes table, which maps each code to one product id, through Exposed. Each
 * method runs in its own transaction on the given database, and batchUpdate clears the rows of the
 * given products before writing the codes of the active ones.
 */
package net.selsania.korona.pos.next.core.data.store.dao.masterData

import cloud.apiv3.model.Product
import java.util.UUID
import org.jetbrains.exposed.sql.Database
import org.jetbrains.exposed.sql.SqlExpressionBuilder.inList
import org.jetbrains.exposed.sql.Table
import org.jetbrains.exposed.sql.deleteWhere
import org.jetbrains.exposed.sql.insert
import org.jetbrains.exposed.sql.selectAll
import org.jetbrains.exposed.sql.transactions.transaction
import org.jetbrains.exposed.sql.batchUpsert

object ProductCodesDao : Table("product_codes") {

    private val productId = uuid("product_id").index()
    /**
     * Also serves as the conflict key that batchUpsert uses below.
     */
    private val code = varchar("code", 255).uniqueIndex()

    /**
     * Returns null when no row holds the code.
     */
    fun findFirstByCode(code: String, db: Database): UUID? = transaction(db) {
        selectAll()
            .where { ProductCodesDao.code eq code }
            .limit(1)
            .map { it[productId] }
            .firstOrNull()
    }

    fun batchUpdate(resultList: List<Product>, db: Database) {
        if (resultList.isNotEmpty()) {
            transaction(db) {
                // We need to delete all product/code relations for the products returned
                // to delete codes which are not assigned to products anymore
                ProductCodesDao.deleteWhere {
                    // Products with a null id are left out here, so their old rows stay.
                    productId inList resultList.mapNotNull { it.id }
                }

                // Inactive products end with no codes, since their rows were just deleted. For
                // example, active product A with codes x and y gives the pairs (A, x) and (A, y).
                val productCodes = resultList.filter { it.active == true }
                    .flatMap { product -> product.codes?.map { product.id to it }.orEmpty() }
                    .filter { (pId, productCode) -> pId != null && productCode.productCode != null }
                // An existing code is moved to the new product instead of failing.
                ProductCodesDao.batchUpsert(productCodes, code) { (productId, productCode) ->
                    val code = productCode.productCode ?: return@batchUpsert
                    val pId = productId ?: return@batchUpsert

                    this[ProductCodesDao.code] = code
                    this[ProductCodesDao.productId] = pId
                }
            }
        }
    }

    /**
     * A code that is already stored breaks the unique index, and the insert throws.
     */
    fun create(productId: UUID, code: String, db: Database) = transaction(db) {
        ProductCodesDao.insert {
            it[ProductCodesDao.productId] = productId
            it[ProductCodesDao.code] = code
        }
    }

}
