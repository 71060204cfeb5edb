/*
 * Run inside an Exposed transaction, selects the DAO rows whose ids are in the list and maps each
 * stored document, cast to Tag, to a ModelReference.
 */
package net.selsania.korona.pos.next.core.data.models.product

import cloud.apiv3.model.Tag
import cloud.apiv3.store.dao.DocumentDao

import java.util.UUID

import net.selsania.korona.pos.next.core.data.models.ModelReference

import org.jetbrains.exposed.sql.Transaction
import org.jetbrains.exposed.sql.selectAll

internal class ProductToSaleTransaction(
    private val dao: DocumentDao<*>,
    private val ids: List<UUID?>,
) : (Transaction) -> List<ModelReference> {
    override fun invoke(sql: Transaction): List<ModelReference> = dao
        .selectAll()
        .where(ProductToSaleWhere(dao = dao, ids = ids))
        .map {
            row ->
            val cloudModelValue = (row[dao.document] as Tag)

            // A missing name or number becomes an empty string, while a null id throws.
            ModelReference(
                cloudModelValue.id!!,
                cloudModelValue.name ?: "",
                cloudModelValue.number ?: "",
            )
        }
}
