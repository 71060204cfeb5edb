/*
 * Resolves one Currency by a fixed id, packaged as a zero-argument function so the lookup runs
 * only when invoked. Each call checks the Currency cache in posNext.objectsToCache first, then
 * reads the DAO against masterDataDatabase on a miss.
 */
package net.selsania.korona.pos.next.core.data.models.salesTransaction

import cloud.apiv3.model.Currency
import cloud.apiv3.model.WithRevision
import cloud.apiv3.store.dao.DocumentDao

import java.util.UUID

import net.selsania.korona.pos.next.core.PosNext

/**
 * Looks up a [Currency] in the cache, falling back to the DAO and caching what it returns.
 */
class ResolveCurrency(
    private val posNext: PosNext,
    private val id: UUID,
    private val dao: DocumentDao<*>,
) : () -> WithRevision? {
    override fun invoke(): WithRevision? {
        val cached = if (posNext.objectsToCache.containsKey(Currency::class)) {
            val cache = posNext.objectsToCache[Currency::class]
            cache?.getOrNull(id)?.let {
                it as? Currency
            }
        } else null
        return cached ?: dao.getById(id, posNext.masterDataDatabase).also { computed ->
            if (posNext.objectsToCache.containsKey(Currency::class)) {
                val storedCache = posNext.objectsToCache[Currency::class]
                // Only a non-null DAO result is stored, so an id the DAO cannot find is looked up
                // again on every call.
                if (storedCache != null && computed != null) {
                    storedCache.put(id, computed)
                }
            }
        }
    }
}
