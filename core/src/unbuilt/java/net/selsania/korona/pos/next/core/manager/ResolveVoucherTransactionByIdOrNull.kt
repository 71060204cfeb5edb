/*
 * Resolves a VoucherTransaction by id, serving it from the objectsToCache entry for
 * VoucherTransaction when present and otherwise loading it through the DAO from the master data
 * database. A loaded result is stored back under its id, so the cache fills lazily and only while
 * that class key exists in objectsToCache.
 */
package net.selsania.korona.pos.next.core.manager

import cloud.apiv3.model.VoucherTransaction
import cloud.apiv3.model.WithRevision
import cloud.apiv3.store.dao.DocumentDao
import java.util.UUID
import net.selsania.korona.pos.next.core.PosNext

internal class ResolveVoucherTransactionByIdOrNull(
    private val receiver: PosNext,
    private val id: UUID,
    private val dao: DocumentDao
) : () -> WithRevision? {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(): WithRevision? {
        val byInternalCache = if (receiver.objectsToCache.containsKey(VoucherTransaction::class)) {
            // A cached value that is not a VoucherTransaction fails the safe cast and counts as a
            // miss.
            receiver.objectsToCache[VoucherTransaction::class]?.getOrNull(id) as WithRevision? as? VoucherTransaction
        } else null

        if (byInternalCache != null) {
            return byInternalCache
        }

        val byDao = dao.getById(id, receiver.masterDataDatabase)

        // The key is checked again because the cache entry may be absent, and a null from the DAO
        // is returned without being cached.
        if (receiver.objectsToCache.containsKey(VoucherTransaction::class)) {
            if (byDao != null) {
                receiver.objectsToCache[VoucherTransaction::class]?.put(id, byDao)
            }
        }

        return byDao
    }
}
