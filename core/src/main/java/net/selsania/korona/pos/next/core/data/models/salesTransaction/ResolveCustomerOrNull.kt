/*
 * Resolves one Customer by id on each invoke, trying the Customer cache from
 * posNext.objectsToCache before the DAO and its masterDataDatabase, and caching what the DAO
 * finds.
 */
package net.selsania.korona.pos.next.core.data.models.salesTransaction

import cloud.apiv3.model.Customer
import cloud.apiv3.model.WithRevision
import cloud.apiv3.store.dao.DocumentDao

import java.util.UUID

import net.selsania.korona.pos.next.core.PosNext

/**
 * Looks up a [Customer] in the cache, falling back to the DAO and caching what it returns.
 */
class ResolveCustomerOrNull(
    private val posNext: PosNext,
    private val id: UUID,
    private val dao: DocumentDao<*>,
) : () -> WithRevision? {
    override fun invoke(): WithRevision? {
        // When no Customer cache is registered, both this read and the later write are skipped, so
        // every call goes to the DAO and nothing is stored.
        val cached = if (posNext.objectsToCache.containsKey(Customer::class)) {
            val cache = posNext.objectsToCache[Customer::class]
            cache?.getOrNull(id)?.let {
                it as? Customer
            }
        } else null
        return cached ?: dao.getById(id, posNext.masterDataDatabase).also { computed ->
            if (posNext.objectsToCache.containsKey(Customer::class)) {
                val storedCache = posNext.objectsToCache[Customer::class]
                if (storedCache != null && computed != null) {
                    storedCache.put(id, computed)
                }
            }
        }
    }
}
