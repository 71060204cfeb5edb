/*
 * Resolves one OrganizationalUnit by id as a function object that callers can hold and run later.
 * Each invoke checks the OrganizationalUnit cache in posNext.objectsToCache, falls back to the DAO
 * reading masterDataDatabase, and stores a non-null DAO result under the id.
 */
package net.selsania.korona.pos.next.core.data.models.salesTransaction

import cloud.apiv3.model.OrganizationalUnit
import cloud.apiv3.model.WithRevision
import cloud.apiv3.store.dao.DocumentDao

import com.sksamuel.aedile.core.Cache

import java.util.UUID

import net.selsania.korona.pos.next.core.PosNext

/**
 * Looks up an [OrganizationalUnit] in the cache, falling back to the DAO and caching what it returns.
 */
class ResolveOrganizationalUnit(
    private val posNext: PosNext,
    private val id: UUID,
    private val dao: DocumentDao<*>,
) : () -> WithRevision? {
    /**
     * Nothing is kept in this object itself; each call repeats the cache lookup and, on a miss,
     * the DAO read.
     */
    override fun invoke(): WithRevision? {
        val cached = if (posNext.objectsToCache.containsKey(OrganizationalUnit::class)) {
            val cache = posNext.objectsToCache[OrganizationalUnit::class]
            cache?.getOrNull(id)?.let {
                it as? OrganizationalUnit
            }
        } else null
        return cached ?: dao.getById(id, posNext.masterDataDatabase).also { computed ->
            if (posNext.objectsToCache.containsKey(OrganizationalUnit::class)) {
                val storedCache = posNext.objectsToCache[OrganizationalUnit::class]
                if (storedCache != null && computed != null) {
                    storedCache.put(id, computed)
                }
            }
        }
    }
}
