package net.selsania.korona.pos.next.core.manager

import cloud.apiv3.model.Voucher
import cloud.apiv3.model.WithRevision
import cloud.apiv3.store.dao.DocumentDao
import java.util.UUID
import net.selsania.korona.pos.next.core.PosNext

/**
 * Resolver that lazily resolves vouchers.
 *
 * @property posNext The PosNext instance with the caches.
 * @property id The ID of the voucher.
 * @property dao The DAO that can load the voucher if there's no cache entry.
 *
 * @constructor Initializes a new resolver for a voucher.
 */
class VoucherByIdResolver(private val posNext: PosNext, private val id: UUID, private val dao: DocumentDao<*>) : () -> WithRevision? {

    /**
     * Returns the cached Voucher, or loads it from the master data database and caches it for
     * later calls.
     */
    override fun invoke(): WithRevision? {
        val cached = if (posNext.objectsToCache.containsKey(Voucher::class)) {
            // An id the cache lacks, or a cached value that isn't a Voucher, is a miss.
            val cache = posNext.objectsToCache[Voucher::class]
            cache?.getOrNull(id) as? Voucher?
        } else {
            null
        }

        return cached ?: run {
            val voucher = dao.getById(id, posNext.masterDataDatabase)

            // Null results are not cached.
            if (posNext.objectsToCache.containsKey(Voucher::class)) {
                val cache = posNext.objectsToCache[Voucher::class]
                if (cache != null && voucher != null)
                    cache.put(id, voucher)
            }

            voucher
        }
    }
}
