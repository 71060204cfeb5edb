/*
 * Resolves a Promotion by a fixed id, taking it from the Promotion cache when one is registered
 * and holds it, else loading it through the dao from the master data database and adding a
 * non-null result to that cache.
 */
package net.selsania.korona.pos.next.core.data.models.salesTransaction

import cloud.apiv3.model.Promotion
import cloud.apiv3.store.dao.DocumentDao
import java.util.UUID
import net.selsania.korona.pos.next.core.PosNext

class ResolvePromotionByIdOrNull(
    private val posNext: PosNext,
    private val notNullId: UUID,
    private val dao: DocumentDao
) : () -> Promotion? {

    override fun invoke(): Promotion? {
        // look up the cache first, if one is registered for this type
        val cached = if (posNext.objectsToCache.containsKey(Promotion::class)) {
            posNext.objectsToCache[Promotion::class]?.getOrNull(notNullId) as? Promotion
        } else {
            null
        }
        // Example: with a cache registered but empty, the first call loads from the dao and stores
        // the result, and a second call returns it from the cache.
        return cached
            ?: (dao.getById(notNullId, posNext.masterDataDatabase) as Promotion?).also {
                // cache too if required
                if (posNext.objectsToCache.containsKey(Promotion::class)) {
                    val storedCache = posNext.objectsToCache[Promotion::class]
                    if (storedCache != null && it != null) {
                        storedCache.put(notNullId, it)
                    }
                }
            }
    }
}
