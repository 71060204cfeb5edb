/*
 * Looks up one cashier by id. It first checks the Cashier entry of posNext's object cache. On a
 * miss it loads the cashier from the master data database through the dao and stores the result
 * back in that cache.
 */
package net.selsania.korona.pos.next.core.manager

import cloud.apiv3.model.Cashier
import cloud.apiv3.model.WithRevision
import cloud.apiv3.store.dao.DocumentDao
import net.selsania.korona.pos.next.core.PosNext
import java.util.UUID

private class CashierResolver(
    private val posNext: PosNext,
    private val id: UUID,
    private val dao: DocumentDao<*>,
) {

    operator fun invoke(): WithRevision? {
        // cached entries that are no cashier count as a miss
        val cached = if (posNext.objectsToCache.containsKey(Cashier::class)) {
            posNext.objectsToCache[Cashier::class]?.getOrNull(id) as? Cashier
        } else {
            null
        }
        if (cached != null) {
            return cached
        }
        val computed = dao.getById(id, posNext.masterDataDatabase)
        if (posNext.objectsToCache.containsKey(Cashier::class)) {
            val storedCache = posNext.objectsToCache[Cashier::class]
            // A null load is never stored, so an id that is not found is queried again on each
            // call.
            if (storedCache != null && computed != null) {
                storedCache.put(id, computed)
            }
        }
        return computed
    }

}
