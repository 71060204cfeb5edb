package net.selsania.korona.pos.next.core.manager

import cloud.apiv3.model.VoucherTransaction
import cloud.apiv3.model.WithRevision
import cloud.apiv3.store.dao.DocumentDao
import java.util.UUID
import net.selsania.korona.pos.next.core.PosNext

/**
 * Resolver that lazily resolves voucher transactions.
 *
 * @property posNext The PosNext instance with the caches.
 * @property id The ID of the voucher transaction.
 * @property dao The DAO that can load the voucher transaction if there's no cache entry.
 *
 * @constructor Initializes a new resolver for a voucher transaction.
 */
class VoucherTransactionByIdResolver(private val posNext: PosNext, private val id: UUID, private val dao: DocumentDao<*>) : () -> WithRevision? {

    /**
     * Checks the cache, then the DAO. A cache is read and filled only when one is registered for
     * VoucherTransaction; otherwise every call loads.
     */
    override fun invoke(): WithRevision? {
        val cached = if (posNext.objectsToCache.containsKey(VoucherTransaction::class)) {
            val cache = posNext.objectsToCache[VoucherTransaction::class]
            cache?.getOrNull(id) as? VoucherTransaction?
        } else {
            null
        }

        return cached ?: run {
            // On a miss, the load goes to the master data database.
            val voucherTransaction = dao.getById(id, posNext.masterDataDatabase)

            if (posNext.objectsToCache.containsKey(VoucherTransaction::class)) {
                val cache = posNext.objectsToCache[VoucherTransaction::class]
                if (cache != null && voucherTransaction != null)
                    // A null load is never stored, so a missing transaction is reloaded each time.
                    cache.put(id, voucherTransaction)
            }

            voucherTransaction
        }
    }
}
