package net.selsania.korona.pos.next.core.manager

import cloud.apiv3.model.Voucher
import cloud.apiv3.model.WithRevision
import cloud.apiv3.store.dao.DocumentDao
import java.util.UUID
import net.selsania.korona.pos.next.core.PosNext

/**
 * Tries to resolve a voucher instance by id from the cache or else from database.
 *
 * @param posNext A [PosNext] instance.
 * @param id [UUID] of the requested [Voucher].
 * @param dao Concrete [DocumentDao] to use [Voucher] from.
 */
internal class ResolveVoucherByIdOrNull(
    private val posNext: PosNext,
    private val id: UUID,
    private val dao: DocumentDao<*>,
) : () -> WithRevision? {

    override operator fun invoke(): WithRevision? {
        // The Voucher cache is read only if registered. A value that is not a Voucher turns into
        // null via the safe cast and triggers a database lookup.
        var obj: WithRevision? =
            if ( posNext.objectsToCache.containsKey(key = Voucher::class) ) {
                posNext.objectsToCache[ Voucher::class ]?.getOrNull(key = id) as? Voucher
            } else {
                null
            }

        if ( obj == null ) {
            obj = dao.getById(id = id, posNext.masterDataDatabase)
            // Null results are not cached, so an unknown id hits the database every time.
            if ( posNext.objectsToCache.containsKey(key = Voucher::class) && obj != null ) {
                posNext.objectsToCache[ Voucher::class ]?.put(key = id, value = obj)
            }
        }

        return obj
    }
}
