/*
 * Locks and unlocks sales transactions for a POS, saving the lock state to the core database and
 * keeping one locked transaction per POS id in posCache. editTransactionLock checks the existing
 * lock, resolves the POS from the object cache or the master data database, and saves the
 * transaction. It then updates posCache and clears the lock of any other transaction that was
 * cached for that POS. The lookups read posCache only.
 */
package net.selsania.korona.pos.next.core.manager

import cloud.apiv3.model.WithRevision
import com.sksamuel.aedile.core.Cache
import java.util.UUID
import net.selsania.korona.pos.next.core.data.models.pos.Pos
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.data.store.dao.core.SalesTransactionDao
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.utils.PosCache
import net.selsania.korona.pos.next.core.utils.getCoreLogMessage
import net.selsania.korona.pos.next.model.core.MessageKey
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class TransactionManager : PosNextManager(), PosCache<SalesTransaction> {
    private val logger: Logger = LoggerFactory.getLogger(TransactionManager::class.java)

    @Suppress("UNCHECKED_CAST")
    suspend fun editTransactionLock(posId: UUID, salesTransaction: SalesTransaction, lock: Boolean): Result<SalesTransaction> {
        logger.debug(getCoreLogMessage(posId, salesTransaction.number, "lock: $lock"))

        // Locking again from the same POS returns the input unchanged and writes nothing.
        if (lock && salesTransaction.salesTransactionLock?.lockedPosId == posId) {
            return Result.success(salesTransaction)
        }

        // A transaction with no lock counts as free. For example, if POS A holds the lock, caller
        // B gets a failure for both lock and unlock.
        val isLockedOnAnotherPos = salesTransaction.salesTransactionLock != null && salesTransaction.salesTransactionLock?.lockedPosId != posId

        if (!lock && isLockedOnAnotherPos)
            return Result.failure(NextException(MessageKey.SALES_TRANSACTION_UNABLE_TO_UNLOCK))
        if (lock && isLockedOnAnotherPos)
            return Result.failure(NextException(MessageKey.SALES_TRANSACTION_UNABLE_TO_LOCK))

        val salesTransactionLock = if (lock)
            SalesTransaction.SalesTransactionLock(posId)
        else null

        // Resolve the POS from the object cache first, then from the master data database
        val posDao = Pos.dao
        // Entries are typed as WithRevision, so the safe cast gives null for a non-Pos entry, and
        // the code falls through to the database.
        val cachedPos = if (posNext.objectsToCache.containsKey(cloud.apiv3.model.Pos::class)) {
            (posNext.objectsToCache[cloud.apiv3.model.Pos::class] as Cache<UUID, WithRevision>?)
                ?.getOrNull(posId) as? cloud.apiv3.model.Pos
        } else null
        // A database hit is written back to the object cache. A miss in both places throws instead
        // of returning a failure Result.
        val apiPos = cachedPos ?: posDao.getById(posId, posNext.masterDataDatabase)?.also { computed ->
            if (posNext.objectsToCache.containsKey(cloud.apiv3.model.Pos::class)) {
                val storedCache = posNext.objectsToCache[cloud.apiv3.model.Pos::class] as Cache<UUID, WithRevision>?
                storedCache?.put(posId, computed)
            }
        } ?: throw NextException("Entry with $posId not found in table ${posDao.tableName}", MessageKey.GENERAL_ERROR)

        val salesTransactionToSave = salesTransaction.copy(
            salesTransactionLock = salesTransactionLock,
            pos = Pos.apiConverter(apiPos, posNext, false) as Pos
        )

        SalesTransactionDao.upsert(salesTransactionToSave, posNext.coreDatabase)

        if (!lock) {
            posCache.invalidate(posId)
            return Result.success(salesTransactionToSave)
        }

        // The loader runs only when nothing is cached for this POS, and then the ids match below.
        val oldTransaction = posCache.get(posId) { salesTransactionToSave }

        posCache.put(posId, salesTransactionToSave)

        // Moving to another transaction on the same POS releases the previous transaction's lock
        // in the database.
        if (oldTransaction.id != salesTransactionToSave.id)
            SalesTransactionDao.upsert(oldTransaction.copy(salesTransactionLock = null), posNext.coreDatabase)

        return Result.success(salesTransactionToSave)
    }

    suspend fun findLockedTransactionById(id: UUID): SalesTransaction? {
        return posCache.getOrNull(id)
    }

    private suspend fun findLockedTransactionByOrderNumber(orderNumber: String): SalesTransaction? {
        // Scans every cached transaction and returns the first one with a matching order number,
        // or null.
        return posCache.asMap().values.find { it.orderNumber == orderNumber }
    }
}
