/*
 * Finds a Voucher by id, first reading the Voucher entry of the PosNext objectsToCache and
 * querying the DAO only on a miss. A DAO hit is written back into that entry, so a later call with
 * the same id skips the database. If objectsToCache has no Voucher entry, every call goes to the
 * DAO.
 */
package net.selsania.korona.pos.next.core.manager

import cloud.apiv3.model.Voucher
import cloud.apiv3.model.WithRevision
import cloud.apiv3.store.dao.DocumentDao
import java.util.UUID
import net.selsania.korona.pos.next.core.PosNext

internal class ResolveVoucherByIdOrNull(
    private val receiver: PosNext,
    private val id: UUID,
    private val dao: DocumentDao
) : () -> WithRevision? {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(): WithRevision? {
        val byInternalCache = if (receiver.objectsToCache.containsKey(Voucher::class)) {
            // The safe cast to Voucher turns a cached object of any other type into null, which
            // then falls through to the DAO.
            receiver.objectsToCache[Voucher::class]?.getOrNull(id) as WithRevision? as? Voucher
        } else null

        if (byInternalCache != null) {
            return byInternalCache
        }

        val byDao = dao.getById(id, receiver.masterDataDatabase)

        // Null results are never cached, so an unknown id reaches the DAO on every call.
        if (receiver.objectsToCache.containsKey(Voucher::class)) {
            if (byDao != null) {
                receiver.objectsToCache[Voucher::class]?.put(id, byDao)
            }
        }

        return byDao
    }
}
