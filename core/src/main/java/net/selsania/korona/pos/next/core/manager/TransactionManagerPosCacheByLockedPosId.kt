/*
 * Builds a map from the locking POS id to its sales transaction, covering every locked sales
 * transaction in the core database.
 */
package net.selsania.korona.pos.next.core.manager

import java.util.UUID

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.data.store.dao.core.SalesTransactionDao
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.model.core.MessageKey

fun allSalesTransactionsByLockedPosId(posNext: PosNext): Map<UUID, SalesTransaction> {
    // associateBy keeps the last transaction when two share a locked POS id. A locked transaction
    // without a lock record aborts the whole call with a NextException instead of being skipped.
    return SalesTransactionDao.getAllLocked(posNext.coreDatabase).
        associateBy {
            (it.salesTransactionLock ?: throw NextException(
                "No value was present for type ${SalesTransaction.SalesTransactionLock::class.simpleName}.",
                MessageKey.GENERAL_ERROR
            )).lockedPosId
        }
}
