package net.selsania.korona.pos.next.core.manager

import com.github.benmanes.caffeine.cache.Caffeine
import com.sksamuel.aedile.core.asCache
import kotlinx.coroutines.runBlocking
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.Producer
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.data.models.listener.AutomaticPrintListener
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.data.store.dao.core.SalesTransactionDao
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.utils.PosCache
import net.selsania.korona.pos.next.core.utils.getCoreLogMessage
import net.selsania.korona.pos.next.model.core.MessageKey
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.util.UUID

class TransactionManager(
    posNext: PosNext,
    override val activePosProfileListener: ActivePosProfileListener? = null,
    private val automaticPrintListener: AutomaticPrintListener? = null
) : PosNextManager(posNext, null), PosCache<SalesTransaction> {

    val logger: Logger = LoggerFactory.getLogger(TransactionManager::class.java)

    // Locked transactions keyed by the id of the pos holding the lock
    override val posCache: PosCache.FallbackCache<UUID, SalesTransaction> = PosCache.FallbackCache(
        Caffeine.newBuilder().asCache(),
        { posId: UUID ->
            SalesTransactionDao.getAllLocked(posNext.coreDatabase)
                .firstOrNull { it.salesTransactionLock?.lockedPosId == posId }
        },
        {
            // Full reload keyed by lockedPosId. Transactions without a lock are skipped rather
            // than failing, and toMap keeps the last transaction for a duplicate pos id.
            SalesTransactionDao.getAllLocked(posNext.coreDatabase)
                .mapNotNull { transaction -> transaction.salesTransactionLock?.let { it.lockedPosId to transaction } }
                .toMap()
        }
    )

    //**************************************************
    //  posCACHE functions
    //**************************************************
    override suspend fun posCacheInit() {
        // Fails the whole load with NextException if a locked transaction has no lock. If two
        // transactions share a lockedPosId, the last one wins.
        posCache.putAll(
            SalesTransactionDao.getAllLocked(posNext.coreDatabase)
                .associateBy { it.salesTransactionLock?.lockedPosId ?: throw NextException("No value was present for type ${SalesTransaction.SalesTransactionLock::class.simpleName}.", MessageKey.GENERAL_ERROR) }
        )
    }

    override fun init() {
        // Blocks the calling thread until the cache is filled from the database.
        runBlocking { posCacheInit() }
    }

    //**************************************************
    //  FINALIZATIONCALL functions
    //**************************************************
    /**
     * Adds the given FinalizationCall to the SalesTransaction and stores the updated locked transaction.
     *
     * @param call the FinalizationCall to add
     * @param salesTransaction the locked SalesTransaction which should be updated
     */
    fun addFinalizationCall(call: Producer.FinalizationCall, salesTransaction: SalesTransaction): Result<SalesTransaction> {

        logger.debug(getCoreLogMessage(salesTransaction.pos.id, salesTransaction.number,"call: ${call.number} - ${call.name}"))

        // Always success; an exception from the update propagates instead of becoming a failed
        // Result.
        return Result.success(
                updateLockedTransactionAndDB(salesTransaction.copy(finalizationCalls = salesTransaction.finalizationCalls + call))
        )
    }

    fun removeFinalizationCall(finalizationCallNumber: String, salesTransaction: SalesTransaction): Result<SalesTransaction> {

        logger.debug(getCoreLogMessage(salesTransaction.pos.id, salesTransaction.number,"finalizationCallNumber: $finalizationCallNumber"))

        // Matches by number; only the first call with that number is removed.
        val callToRemove = salesTransaction.finalizationCalls.firstOrNull { call -> call.number == finalizationCallNumber }
        return Result.success(
            updateLockedTransactionAndDB(
                if(callToRemove != null) {
                    // List.minus drops only the first element equal to callToRemove, so equal
                    // duplicates stay.
                    salesTransaction.copy(finalizationCalls = salesTransaction.finalizationCalls.minus(callToRemove))
                } else {
                    // With no match, the unchanged transaction is still written back.
                    salesTransaction
                }
            )
        )
    }
}
