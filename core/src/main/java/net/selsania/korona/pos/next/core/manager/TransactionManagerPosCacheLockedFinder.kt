/*
 * Finds the sales transaction locked by the given POS in the core database, or returns null.
 */
package net.selsania.korona.pos.next.core.manager

import java.util.UUID

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.data.store.dao.core.SalesTransactionDao

fun findSalesTransactionLockedForPos(key: UUID, posNext: PosNext): SalesTransaction? {
    // The query is already scoped to the POS. find re-checks the lock's POS id, skips entries
    // without a lock and returns the first match.
    return SalesTransactionDao.getAllLockedForPos(key, posNext.coreDatabase).find {
        it.salesTransactionLock?.lockedPosId == key
    }
}
