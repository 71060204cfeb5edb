/*
 * Resolves one VoucherTransaction by id as a zero-argument function returning WithRevision?. Each
 * invoke reads the VoucherTransaction cache in posNext.objectsToCache and, on a miss, loads the id
 * from the DAO using masterDataDatabase, putting a non-null result into that cache.
 */
package net.selsania.korona.pos.next.core.data.models.salesTransaction

import cloud.apiv3.model.VoucherTransaction
import cloud.apiv3.model.WithRevision
import cloud.apiv3.store.dao.DocumentDao

import com.sksamuel.aedile.core.Cache

import java.util.UUID

import net.selsania.korona.pos.next.core.PosNext

/**
 * Looks up a [VoucherTransaction] in the cache, falling back to the DAO and caching what it returns.
 */
class ResolveVoucherTransaction(
    private val posNext: PosNext,
    private val id: UUID,
    private val dao: DocumentDao<*>,
) : () -> WithRevision? {
    override fun invoke(): WithRevision? {
        val cached = if (posNext.objectsToCache.containsKey(VoucherTransaction::class)) {
            val cache = posNext.objectsToCache[VoucherTransaction::class]
            cache?.getOrNull(id)?.let {
                it as? VoucherTransaction
            }
        } else null
        // A cache hit skips the DAO entirely, so once an entry is stored, later calls for this id
        // return it without reading the database.
        return cached ?: dao.getById(id, posNext.masterDataDatabase).also { computed ->
            if (posNext.objectsToCache.containsKey(VoucherTransaction::class)) {
                val storedCache = posNext.objectsToCache[VoucherTransaction::class]
                if (storedCache != null && computed != null) {
                    storedCache.put(id, computed)
                }
            }
        }
    }
}
