/*
 * Resolves a ProductionType by a fixed id each time it is invoked, reading the shared per-class
 * cache in posNext first and falling back to the dao on the master-data database.
 */
package net.selsania.korona.pos.next.core.data.models.product

import cloud.apiv3.model.ProductionType
import cloud.apiv3.model.WithRevision
import cloud.apiv3.store.dao.DocumentDao

import java.util.UUID

import net.selsania.korona.pos.next.core.PosNext

class ProductionTypeResolver(
    private val posNext: PosNext,
    private val notNullId: UUID,
    private val dao: DocumentDao<*>,
) : () -> WithRevision? {
    override fun invoke(): WithRevision? {
        val cached =
            if (posNext.objectsToCache.containsKey(ProductionType::class)) {
                posNext.objectsToCache[ProductionType::class]?.getOrNull(notNullId) as? ProductionType
            } else {
                null
            }
        return cached ?: dao.getById(
            notNullId,
            posNext.masterDataDatabase,
        ).also {
            // Writes back only when a ProductionType slot already exists in the cache, and never
            // stores a null lookup result.
            if (posNext.objectsToCache.containsKey(ProductionType::class) && it != null) {
                posNext.objectsToCache[ProductionType::class]?.put(notNullId, it)
            }
        }
    }
}
