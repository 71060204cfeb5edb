package net.selsania.korona.pos.next.core.manager

import cloud.apiv3.model.VoucherTransaction
import cloud.apiv3.model.WithRevision
import cloud.apiv3.store.dao.DocumentDao
import java.util.UUID
import net.selsania.korona.pos.next.core.PosNext

/**
 * Tries to resolve a voucher transaction instance by id from the cache or else from database.
 *
 * @param posNext A [PosNext] instance.
 * @param id [UUID] of the requested [VoucherTransaction].
 * @param dao Concrete [DocumentDao] to use [VoucherTransaction] from.
 */
internal class ResolveVoucherTransactionByIdOrNull(
    private val posNext: PosNext,
    private val id: UUID,
    private val dao: DocumentDao<*>,
) : () -> WithRevision? {

    override operator fun invoke(): WithRevision? {
        // The cache is read only when a cache exists for VoucherTransaction. A stored value of
        // another type fails the safe cast and is treated like a miss, falling through to the
        // database.
        var obj: WithRevision? =
            if ( posNext.objectsToCache.containsKey(key = VoucherTransaction::class) ) {
                posNext.objectsToCache[ VoucherTransaction::class ]?.getOrNull(key = id) as? VoucherTransaction
            } else {
                null
            }

        if ( obj == null ) {
            obj = dao.getById(id = id, posNext.masterDataDatabase)
            // Only found objects are stored, so absent ids are queried again on every call.
            if ( posNext.objectsToCache.containsKey(key = VoucherTransaction::class) && obj != null ) {
                posNext.objectsToCache[ VoucherTransaction::class ]?.put(key = id, value = obj)
            }
        }

        return obj
    }
}
