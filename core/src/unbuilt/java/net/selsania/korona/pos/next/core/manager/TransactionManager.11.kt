/*
 * Edits sales transactions that a POS has locked, and saves each change to the core database and
 * to a cache keyed by the locking POS id. Each public mutator builds a modified copy of the
 * transaction and passes it to updateLockedTransactionAndDB, which writes the database first and
 * the cache second. openSalesTransaction chooses a transaction, releases every lock the POS
 * already holds, locks the chosen one, sets its cashier and saves it through the same path.
 */
package net.selsania.korona.pos.next.core.manager

import java.time.OffsetDateTime
import java.util.UUID
import net.selsania.korona.pos.next.core.data.models.Image
import net.selsania.korona.pos.next.core.data.models.Reference
import net.selsania.korona.pos.next.core.data.models.Signature
import net.selsania.korona.pos.next.core.data.models.additionalInfo.AdditionalInfo
import net.selsania.korona.pos.next.core.data.models.additionalInfo.AdditionalInfoType
import net.selsania.korona.pos.next.core.data.models.cashier.Cashier
import net.selsania.korona.pos.next.core.data.models.pos.Pos
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.data.store.dao.core.SalesTransactionDao
import net.selsania.korona.pos.next.core.data.store.dao.masterdata.CashierDao
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.exceptions.NotFoundException
import net.selsania.korona.pos.next.core.utils.ImageUtils
import net.selsania.korona.pos.next.core.utils.PosCache
import net.selsania.korona.pos.next.core.utils.extensions.fromCoreReferenceOrNull
import net.selsania.korona.pos.next.core.utils.getCoreLogMessage
import net.selsania.korona.pos.next.model.core.MessageKey
import org.slf4j.Logger
import org.slf4j.LoggerFactory

object TransactionManager : PosNextManager(), PosCache<SalesTransaction> {

    private val logger: Logger = LoggerFactory.getLogger(TransactionManager::class.java)

    fun addAdditionalReceiptInfo(salesTransaction: SalesTransaction, text: String, additionalReceiptInfoType: Reference): Result<SalesTransaction> {
        logger.debug(
            getCoreLogMessage(
                salesTransaction.pos.id,
                salesTransaction.number,
                "text: $text",
                "type: $additionalReceiptInfoType"
            )
        )

        // An unknown type reference returns a failure before the transaction is copied or written.
        val type = posNext.fromCoreReferenceOrNull(additionalReceiptInfoType, AdditionalInfoType)
            ?: return Result.failure(NotFoundException(MessageKey.ADDITIONAL_INFO_TYPE_NOT_FOUND))
        // This check relies on AdditionalInfo equality. If the same text and type pair is already
        // present, the caller gets the input back and nothing is written to the database or the
        // cache.
        if(salesTransaction.additionalInfos.contains(AdditionalInfo(text, type.toModelReference())))
            return Result.success(salesTransaction)

        // The + operator builds a new collection with the entry appended last, so existing entries
        // keep their order.
        val updatedTransaction = salesTransaction.copy(
            additionalInfos = salesTransaction.additionalInfos + AdditionalInfo(text, type.toModelReference())
        )
        return Result.success(updateLockedTransactionAndDB(updatedTransaction))
    }

    fun setDigitalSignatureOnSalesTransaction(image: Image, transcription: String?, salesTransaction: SalesTransaction): Result<SalesTransaction?> {
        // An image that fails validation returns a failure before logging or saving, so an
        // existing signature stays in place.
        if (!ImageUtils.isImageAValidSignature(image)) return Result.failure(NextException(MessageKey.IMAGE_MALFORMED))
        logger.debug(getCoreLogMessage(salesTransaction.pos.id, salesTransaction.number))

        // The timestamp is taken when this method runs, and the new Signature replaces any
        // signature already set.
        val transactionToSave = salesTransaction.copy(
            signature = Signature(
                OffsetDateTime.now(),
                image,
                transcription
            ),
        )

        return Result.success(updateLockedTransactionAndDB(transactionToSave))
    }

    fun removeDigitalSignatureOnSalesTransaction(salesTransaction: SalesTransaction): Result<SalesTransaction?> {
        logger.debug(getCoreLogMessage(salesTransaction.pos.id, salesTransaction.number))

        // The copy is saved even when the transaction had no signature, so a database and cache
        // write always happens.
        val transactionToSave = salesTransaction.copy(
            signature = null
        )
        return Result.success(updateLockedTransactionAndDB(transactionToSave))
    }

    /**
     * Entries are cached under the lock's POS id. A transaction with no lock throws a
     * NextException here instead of returning a failed Result.
     */
    private fun updateLockedTransaction(salesTransaction: SalesTransaction) {
        posCache.put(
            salesTransaction.salesTransactionLock?.lockedPosId
                ?: throw NextException(
                    "Failed to update SalesTransaction ${salesTransaction.number} in Cache",
                    MessageKey.GENERAL_ERROR
                ),
            salesTransaction
        )
    }

    /**
     * The upsert runs before the cache update. For a transaction without a lock, the database row
     * is written and then the exception from updateLockedTransaction reaches the caller. Returns
     * the same instance it was given.
     */
    fun updateLockedTransactionAndDB(newTransaction: SalesTransaction): SalesTransaction {
        SalesTransactionDao.upsert(newTransaction, posNext.coreDatabase)
        updateLockedTransaction(newTransaction)
        return newTransaction
    }

    suspend fun updateCurrentTransactionDataFromPos(pos: Pos, cashierId: UUID?): Result<SalesTransaction> {
        // The price group is taken from the POS's organizational unit, so the two fields copied
        // onto the transaction always come from the same unit.
        return currentTransaction(pos.id, cashierId).let {
            Result.success(
                updateLockedTransactionAndDB(
                    it.copy(
                        organizationalUnit = pos.organizationalUnit,
                        priceGroup = pos.organizationalUnit.priceGroup,
                    )
                )
            )
        }

    }

    suspend fun openSalesTransaction(
        currentSalesTransaction: SalesTransaction,
        salesTransaction: SalesTransaction,
        orderNumber: String? = null
    ): Result<SalesTransaction> {
        logger.debug(
            getCoreLogMessage(
                currentSalesTransaction.pos.id,
                "",
                "salesTransactionId: ${salesTransaction.id}",
                "orderNumber: $orderNumber"
            )
        )
        val foundSalesTransaction = if (orderNumber != null) {
            // With an order number, a transaction held under a different POS id than
            // currentSalesTransaction.pos fails as already locked.
            findLockedTransactionByOrderNumber(orderNumber)?.let {
                // If no locked transaction exists for the order number, or this POS holds it,
                // lookup continues from the database.
                if (it.salesTransactionLock?.lockedPosId != currentSalesTransaction.pos.id)
                    return Result.failure(NextException(MessageKey.SALES_TRANSACTION_ALREADY_LOCKED))
            }

            SalesTransactionDao.resolveByOrderNumber(orderNumber, posNext.coreDatabase)
        } else {
            // Without an order number, the passed transaction is rejected when its lock already
            // names this POS. An unlocked transaction, or one locked by another POS, is used as
            // given.
            if (salesTransaction.salesTransactionLock?.lockedPosId == currentSalesTransaction.pos.id)
                return Result.failure(NextException(MessageKey.SALES_TRANSACTION_ALREADY_LOCKED))
            salesTransaction
        }

        // A missing cashier id, or an id with no master data record, leaves cashier null, and that
        // null is passed to setCashier.
        val cashier = currentSalesTransaction.cashier?.id?.let {
            CashierDao.findOneById(it, posNext.masterDataDatabase)?.let { Cashier.fromApiv3(it, posNext) }
        }

        // The unlock results are ignored, and the unlocks stay in effect even if locking the
        // chosen transaction fails. A null lookup result and a failed lock edit both end as
        // SALES_TRANSACTION_NOT_FOUND.
        return foundSalesTransaction?.let {
            // Release every transaction this POS still holds before locking the requested one
            SalesTransactionDao.getAllLockedForPos(currentSalesTransaction.pos.id, posNext.coreDatabase).forEach { lockedTransaction ->
                editTransactionLock(currentSalesTransaction.pos.id, lockedTransaction, false)
            }
            editTransactionLock(
                currentSalesTransaction.pos.id,
                it,
                true
            )
        }?.getOrNull()?.setCashier(cashier)?.let { Result.success(updateLockedTransactionAndDB(it)) }
            ?: Result.failure(NextException(MessageKey.SALES_TRANSACTION_NOT_FOUND))
    }

}
