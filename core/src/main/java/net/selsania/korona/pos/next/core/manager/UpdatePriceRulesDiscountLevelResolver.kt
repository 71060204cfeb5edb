/*
 * Supplies a discount level for one id as a lazy Function0. The DiscountLevel cache held in the
 * shared objectsToCache map answers when it has the entry; on a miss the DAO loads it from the
 * master data database and the cache is filled.
 */
package net.selsania.korona.pos.next.core.manager

import cloud.apiv3.model.DiscountLevel
import cloud.apiv3.model.WithRevision
import cloud.apiv3.store.dao.DocumentDao
import java.util.UUID
import net.selsania.korona.pos.next.core.PosNext

/** Returns the cached [DiscountLevel] for the id, else loads it from the master data database and caches it. */
class UpdatePriceRulesDiscountLevelResolver(
    private val posNext: PosNext,
    private val notNullId: UUID,
    private val dao: DocumentDao<*>,
) : Function0<WithRevision?> {
    override fun invoke(): WithRevision? {
        val value: WithRevision?;
        // containsKey and the later null check together cover both an absent cache and a
        // null-mapped one.
        if (posNext.objectsToCache.containsKey(DiscountLevel::class)) {
            val cache = posNext.objectsToCache[DiscountLevel::class]
            if (cache != null) {
                val orNull = cache.getOrNull(notNullId)
                if (orNull is DiscountLevel?) {
                    value = orNull
                } else {
                    value = null
                }
            } else {
                value = null
            }
        } else {
            value = null
        }
        if (value == null) {
            val storeValue = dao.getById(notNullId, posNext.masterDataDatabase)
            if (posNext.objectsToCache.containsKey(DiscountLevel::class)) {
                val cache =
                    posNext.objectsToCache[DiscountLevel::class]
                // A store miss yields null to the caller and leaves the cache unchanged, so the
                // next call queries again.
                if (cache != null && storeValue != null) {
                    cache.put(notNullId, storeValue)
                }
            }
            return storeValue
        } else {
            return value
        }
    }
}
