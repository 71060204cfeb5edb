/*
 * Resolves one CustomerGroup by a fixed id as a zero-argument function. The CustomerGroup cache in
 * posNext.objectsToCache answers first, and on a miss the DAO reads masterDataDatabase, with its
 * non-null result written back to that cache.
 */
package net.selsania.korona.pos.next.core.data.models.salesTransaction

import cloud.apiv3.model.CustomerGroup
import cloud.apiv3.model.WithRevision
import cloud.apiv3.store.dao.DocumentDao

import com.sksamuel.aedile.core.Cache

import java.util.UUID

import net.selsania.korona.pos.next.core.PosNext

/**
 * Looks up a [CustomerGroup] in the cache, falling back to the DAO and caching what it returns.
 */
class ResolveCustomerGroup(
    private val posNext: PosNext,
    private val id: UUID,
    private val dao: DocumentDao<*>,
) : () -> WithRevision? {
    override fun invoke(): WithRevision? {
        val cached = if (posNext.objectsToCache.containsKey(CustomerGroup::class)) {
            val cache = posNext.objectsToCache[CustomerGroup::class]
            cache?.getOrNull(id)?.let {
                // An entry that is not a CustomerGroup becomes null here, so it counts as a miss
                // and the DAO result then replaces it under the same id.
                it as? CustomerGroup
            }
        } else null
        return cached ?: dao.getById(id, posNext.masterDataDatabase).also { computed ->
            if (posNext.objectsToCache.containsKey(CustomerGroup::class)) {
                val storedCache = posNext.objectsToCache[CustomerGroup::class]
                if (storedCache != null && computed != null) {
                    storedCache.put(id, computed)
                }
            }
        }
    }
}
