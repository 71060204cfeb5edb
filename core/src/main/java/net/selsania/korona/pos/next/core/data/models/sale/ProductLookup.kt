package net.selsania.korona.pos.next.core.data.models.sale

import cloud.apiv3.model.Product
import cloud.apiv3.store.dao.DocumentDao

import com.sksamuel.aedile.core.Cache

import java.util.UUID

import net.selsania.korona.pos.next.core.PosNext

/**
 * Looks the product up in the cache first and falls back to the master data database,
 * storing a loaded product in the cache.
 */
class ProductLookup(private val posNext: PosNext, private val notNullId: UUID, private val dao: DocumentDao<Product>) :
    () -> Product? {

    override fun invoke(): Product? {
        // Product lookups use the cache only when Product is registered there; an entry of another
        // type counts as a miss.
        val fromCache = if (posNext.objectsToCache.contains(Product::class)) {
            (posNext.objectsToCache[Product::class] as Cache<UUID, Any>?)
                ?.getOrNull(notNullId)?.let { it as? Product }
        } else null

        if (fromCache != null) {
            return fromCache
        }

        val fromDb = dao.getById(notNullId, posNext.masterDataDatabase)

        // Only found products are cached, so an unknown id reaches the database on every call.
        return if (posNext.objectsToCache.contains(Product::class)
            && fromDb != null
        ) {
            (posNext.objectsToCache[Product::class] as Cache<UUID, Any>?)
                ?.put(notNullId, fromDb)
            fromDb
        } else fromDb
    }
}
