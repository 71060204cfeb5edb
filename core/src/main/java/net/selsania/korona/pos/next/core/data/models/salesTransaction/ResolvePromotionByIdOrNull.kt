package net.selsania.korona.pos.next.core.data.models.salesTransaction

import cloud.apiv3.model.Promotion
import cloud.apiv3.model.WithRevision
import cloud.apiv3.store.dao.DocumentDao

import java.util.UUID

import net.selsania.korona.pos.next.core.PosNext

/**
 * Function object resolving the promotion with notNullId, cache first; null when neither the cache
 * nor the master data database has it.
 */
class ResolvePromotionByIdOrNull(
    private val posNext: PosNext,
    private val notNullId: UUID,
    private val dao: DocumentDao<*>,
) : () -> Promotion? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Promotion? {
        // Look the promotion up in the cache first, if promotions are cached at all
        val cached: Promotion? =
            if (posNext.objectsToCache.containsKey(Promotion::class)) {
                // A cached entry of another WithRevision type counts as a miss and is reloaded
                // from the database.
                val cache = posNext.objectsToCache[Promotion::class]
                cache?.getOrNull(notNullId) as? Promotion
            } else {
                null
            }
        if (cached != null) {
            return cached
        }
        // Not cached: load it from the master data database and remember it
        val computed = dao.getById(notNullId, posNext.masterDataDatabase) as Promotion?
        if (posNext.objectsToCache.containsKey(Promotion::class)) {
            val storedCache = posNext.objectsToCache[Promotion::class]
            if (storedCache != null && computed != null) {
                storedCache.put(notNullId, computed)
            }
        }
        return computed
    }
}
