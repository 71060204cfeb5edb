/*
 * Finalizes a sales transaction for its POS as finished, cancelled or voided. finalizeTransaction
 * locks the transaction, sets its finish time and runs it through fiscalization. It then unlocks
 * it, adds the current Z counter, archives it, spools it for export and starts printing.
 * Collaborating managers come from Koin using posNext's qualifier.
 */
package net.selsania.korona.pos.next.core.manager

import java.time.OffsetDateTime
import net.selsania.korona.pos.next.core.LOG
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.data.store.dao.core.PosNumberBagDao
import net.selsania.korona.pos.next.core.utils.PosCache
import org.koin.java.KoinJavaComponent

class TransactionManager : PosNextManager(), PosCache<SalesTransaction> {

    /**
     * Chooses which commit call the fiscal service receives in the final step of
     * fiscalizedTransaction.
     */
    private enum class FinalizeType { FINISH, CANCEL, VOID }

    /**
     * Commits the transaction to the fiscal service of its POS, if there is one.
     * Failures are logged and the last successfully fiscalized state is returned.
     */
    private suspend fun fiscalizedTransaction(
        type: FinalizeType,
        salesTransaction: SalesTransaction
    ): SalesTransaction {
        var fiscalizedTransaction = salesTransaction

        val fiscalService = KoinJavaComponent.inject<FiscalizationManager>(
            FiscalizationManager::class.java,
            posNext.qualifier
        ).value.findFiscalService(salesTransaction.pos.id)
        // A pending update is committed only when no fiscal transaction has started and the POS
        // has a fiscal service. If that commit fails, the unchanged transaction carries on.
        if (fiscalizedTransaction.startFiscalTransaction == null && fiscalService != null) {
            fiscalizedTransaction = fiscalService.commitSalesTransactionUpdate(fiscalizedTransaction)
                    .onFailure { LOG.error(it.message, it) }.getOrNull() ?: fiscalizedTransaction
        }
        // Without a fiscal service every branch yields null, so the transaction is returned as it
        // came in.
        return (when (type) {
            FinalizeType.FINISH -> fiscalService?.commitSalesTransaction(fiscalizedTransaction)
            FinalizeType.CANCEL -> fiscalService?.commitCancelSalesTransaction(fiscalizedTransaction)
            FinalizeType.VOID -> fiscalService?.commitVoidSalesTransaction(fiscalizedTransaction)
        }).let {
            it?.onFailure { LOG.error(it.message, it) }?.getOrNull()
        } ?: fiscalizedTransaction
    }

    /**
     * finishedTime defaults to the transaction's own value, so callers who omit it keep the
     * existing time.
     */
    private suspend fun finalizeTransaction(
        type: FinalizeType,
        salesTransaction: SalesTransaction,
        finishedTime: OffsetDateTime? = salesTransaction.finishedTime
    ): SalesTransaction {
        // getOrThrow means a failed lock raises an exception before any fiscal call is made.
        editTransactionLock(
            salesTransaction.pos.id,
            salesTransaction,
            true
        ).getOrThrow().also { like ->
            val transaction = like.copy(finishedTime = finishedTime)
            return fiscalizedTransaction(
                type,
                transaction
            ).let {
                editTransactionLock(
                    salesTransaction.pos.id,
                    it,
                    false
                ).getOrThrow()
            }.also {
                // The archived copy is forced to locked = false and takes the Z counter read from
                // the core database for this POS.
                val finalized = it.copy(
                    locked = false,
                    zCounter = PosNumberBagDao.findZCounter(
                        salesTransaction.pos.id,
                        posNext.coreDatabase
                    )
                )
                upsertTransactionInArchive(finalized)
                KoinJavaComponent.inject<ExportManager>(
                    ExportManager::class.java,
                    posNext.qualifier
                ).value.addFinishedSalesTransactionToSpool(finalized)
                // Printing is asynchronous; the callback gets the finalized and the original
                // transaction plus the success flag after this method has returned.
                KoinJavaComponent.inject<DeviceManager>(
                    DeviceManager::class.java,
                    posNext.qualifier
                ).value.printAsync(
                    salesTransaction.pos.id,
                    finalized.toPrintObject(
                        mapOf(),
                        posNext
                    ),
                    true
                ) { success ->
                    printFinalizedTransactionCallback(finalized, salesTransaction, success)
                }
                // also is inline, so this return exits finalizeTransaction itself, and the outer
                // return never completes.
                return finalized
            }
        }
    }

}
