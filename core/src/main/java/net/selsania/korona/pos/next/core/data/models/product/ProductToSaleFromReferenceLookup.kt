/*
 * Resolves one document by id, first from the ProductionType entry of posNext.objectsToCache when
 * that key exists, otherwise from the DAO in the master data database, and writes a found database
 * result back into that cache entry.
 */
package net.selsania.korona.pos.next.core.data.models.product

import cloud.apiv3.model.ProductionType
import cloud.apiv3.model.WithRevision
import cloud.apiv3.store.dao.DocumentDao

import java.util.UUID

import net.selsania.korona.pos.next.core.PosNext

internal class ProductToSaleFromReferenceLookup(
    private val posNext: PosNext,
    private val notNullId: UUID,
    private val dao: DocumentDao<*>,
) : () -> WithRevision? {
    override fun invoke(): WithRevision? {
        // get cached value if activated otherwise null
        val pluInCache =
            if (posNext.objectsToCache.containsKey(ProductionType::class)) {
                // The safe cast gives null for a cached value that is not a ProductionType, which
                // sends the lookup to the database.
                posNext.objectsToCache[ProductionType::class]?.getOrNull(notNullId) as? ProductionType
            } else {
                null
            }

        val tagValue =
            pluInCache
                ?: run {
                    // get value
                    val value = dao.getById(notNullId, posNext.masterDataDatabase)

                    // write cache if value exist and caching is activated
                    if (posNext.objectsToCache.containsKey(ProductionType::class) && value != null) {
                        // Null results are not cached, so a missing id reaches the database on
                        // every call.
                        posNext.objectsToCache[ProductionType::class]?.put(notNullId, value)
                    }

                    value
                }

        return tagValue
    }
}
