/*
 * Keeps the product_tags table in step with the tag lists of Product records. batchUpdate replaces
 * the rows of a product list in one transaction, deleting all rows of the listed ids before
 * inserting rows for active products only, so inactive products end up untagged; create inserts
 * one link in its own transaction.
 */
package net.selsania.korona.pos.next.core.data.store.dao.masterData

import cloud.apiv3.model.Product
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.model.core.MessageKey
import org.jetbrains.exposed.sql.Column
import org.jetbrains.exposed.sql.Database
import org.jetbrains.exposed.sql.SqlExpressionBuilder.inList
import org.jetbrains.exposed.sql.Table
import org.jetbrains.exposed.sql.batchInsert
import org.jetbrains.exposed.sql.deleteWhere
import org.jetbrains.exposed.sql.insert
import org.jetbrains.exposed.sql.transactions.transaction
import java.util.UUID

object ProductTagsDao : Table("product_tags") {
    val productId = uuid("product_id").index()
    val tagId = uuid("tag_id").index()
    val tagName = varchar("tag_name", 255).index()
    val tagNumber = varchar("tag_number", 255).index()

    init {
        // A product listing the same tag id and number twice breaks this index and fails the whole
        // batch.
        uniqueIndex(productId, tagId, tagNumber)
    }

    fun batchUpdate(resultList: List<Product>, db: Database) {
        if (resultList.isNotEmpty()) {
            transaction(db) {

                // Drop all tags of the given products; only active products get theirs inserted again
                deleteWhere {
                    productId inList resultList.mapNotNull { it.id }
                }

                // Example: active A with two tags and inactive B with one give two (A, tag) pairs;
                // a null active counts as inactive.
                val tags = resultList.filter { it.active == true }.flatMap { product ->
                    (product.tags ?: emptyList()).map { product.id to it }
                }

                batchInsert(tags) { (id, productTag) ->
                    if (id != null) {
                        this[productId] = id
                        // Throwing here aborts the transaction, so the earlier delete is rolled
                        // back too.
                        this[tagId] = productTag.id ?: throw NextException(
                            "No value was present for type ${UUID::class.simpleName}.",
                            MessageKey.GENERAL_ERROR
                        )
                        this[tagName] = productTag.name ?: ""
                        this[tagNumber] = productTag.number ?: ""
                    }
                }
            }
        }
    }

    fun create(productId: UUID, tagId: UUID, tagName: String, tagNumber: String, db: Database) = transaction(db) {
        insert {
            it[this.productId] = productId
            it[this.tagId] = tagId
            it[this.tagName] = tagName
            it[this.tagNumber] = tagNumber
        }
    }
}
