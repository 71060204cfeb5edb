/*
 * Resolves one PriceGroup by a fixed id through a zero-argument function. It checks the PriceGroup
 * cache in posNext.objectsToCache before reading the DAO against masterDataDatabase, and caches a
 * non-null result.
 */
package net.selsania.korona.pos.next.core.data.models.salesTransaction

import cloud.apiv3.model.PriceGroup
import cloud.apiv3.model.WithRevision
import cloud.apiv3.store.dao.DocumentDao

import java.util.UUID

import net.selsania.korona.pos.next.core.PosNext

/**
 * Looks up a [PriceGroup] in the cache, falling back to the DAO and caching what it returns.
 */
class ResolvePriceGroup(
    private val posNext: PosNext,
    private val id: UUID,
    private val dao: DocumentDao<*>,
) : () -> WithRevision? {
    override fun invoke(): WithRevision? {
        val cached = if (posNext.objectsToCache.containsKey(PriceGroup::class)) {
            val cache = posNext.objectsToCache[PriceGroup::class]
            // A null from getOrNull, or a missing cache, leaves cached null, and the elvis below
            // then takes the DAO path.
            cache?.getOrNull(id)?.let {
                it as? PriceGroup
            }
        } else null
        return cached ?: dao.getById(id, posNext.masterDataDatabase).also { computed ->
            if (posNext.objectsToCache.containsKey(PriceGroup::class)) {
                val storedCache = posNext.objectsToCache[PriceGroup::class]
                if (storedCache != null && computed != null) {
                    storedCache.put(id, computed)
                }
            }
        }
    }
}
