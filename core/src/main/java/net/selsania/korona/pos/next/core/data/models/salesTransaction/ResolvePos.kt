/*
 * Resolves one Pos by id. A hit in the Pos cache of posNext.objectsToCache is returned directly;
 * otherwise the DAO reads masterDataDatabase and a non-null result is stored in that cache.
 */
package net.selsania.korona.pos.next.core.data.models.salesTransaction

import cloud.apiv3.model.Pos
import cloud.apiv3.model.WithRevision
import cloud.apiv3.store.dao.DocumentDao

import java.util.UUID

import net.selsania.korona.pos.next.core.PosNext

/**
 * Looks up a [Pos] in the cache, falling back to the DAO and caching what it returns.
 */
class ResolvePos(
    private val posNext: PosNext,
    private val id: UUID,
    private val dao: DocumentDao<*>,
) : () -> WithRevision? {
    override fun invoke(): WithRevision? {
        val cached = if (posNext.objectsToCache.containsKey(Pos::class)) {
            val cache = posNext.objectsToCache[Pos::class]
            cache?.getOrNull(id)?.let {
                it as? Pos
            }
        } else null
        // The cache write sits in also, so it runs after the DAO read, and the DAO value is
        // returned unchanged whether or not it was stored.
        return cached ?: dao.getById(id, posNext.masterDataDatabase).also { computed ->
            if (posNext.objectsToCache.containsKey(Pos::class)) {
                val storedCache = posNext.objectsToCache[Pos::class]
                if (storedCache != null && computed != null) {
                    storedCache.put(id, computed)
                }
            }
        }
    }
}
