package net.selsania.korona.pos.next.core.manager

import cloud.apiv3.model.DiscountLevel
import cloud.apiv3.model.WithRevision
import cloud.apiv3.store.dao.DocumentDao
import java.util.UUID
import net.selsania.korona.pos.next.core.PosNext

/** Returns the cached [DiscountLevel] for the id, else loads it from the master data database and caches it. */
class CacheInitDiscountLevelResolver(
    private val receiver: PosNext,
    private val notNullId: UUID,
    private val dao: DocumentDao<*>,
) : Function0<WithRevision?> {
    override fun invoke(): WithRevision? {
        val cacheOwner = receiver
        val key = notNullId
        val id = notNullId
        val store = dao
        val posNext = receiver
        val value: WithRevision?;
        if (cacheOwner.objectsToCache.containsKey(DiscountLevel::class)) {
            val cache = cacheOwner.objectsToCache[DiscountLevel::class]
            if (cache != null) {
                val orNull = cache.getOrNull(key)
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
            val storeValue = store.getById(id, posNext.masterDataDatabase)
            if (cacheOwner.objectsToCache.containsKey(DiscountLevel::class)) {
                val cache =
                    cacheOwner.objectsToCache[DiscountLevel::class]
                if (cache != null && storeValue != null) {
                    cache.put(key, storeValue)
                }
            }
            return storeValue
        } else {
            return value
        }
    }
}
