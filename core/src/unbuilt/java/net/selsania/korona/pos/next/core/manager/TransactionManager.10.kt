/*
 * Sets a sales transaction's state and hands the updated transaction to
 * updateLockedTransactionAndDB. Only the move from BOOKING to PAYMENT is gated: producers
 * triggered before payment or after booking run first, then the code checks that every
 * cashier-requested additional info is present. Either failure returns early and the state is not
 * changed. The info check loads all info types from the master data database inside an Exposed
 * transaction and evaluates them against the transaction's calculated result.
 */
package net.selsania.korona.pos.next.core.manager

import java.time.OffsetDateTime
import net.selsania.korona.pos.calculations.core.receipt.toResult
import net.selsania.korona.pos.next.core.data.models.Producer
import net.selsania.korona.pos.next.core.data.models.additionalInfo.AdditionalInfoType
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction.TransactionState
import net.selsania.korona.pos.next.core.exceptions.MissingInformationException
import net.selsania.korona.pos.next.core.utils.PosCache
import net.selsania.korona.pos.next.core.utils.getCoreLogMessage
import net.selsania.korona.pos.next.model.core.Field
import org.jetbrains.exposed.sql.transactions.transaction
import org.koin.java.KoinJavaComponent
import org.slf4j.LoggerFactory

class TransactionManager(): PosNextManager(), PosCache<SalesTransaction> {

    private val logger = LoggerFactory.getLogger(this::class.java)

    suspend fun switchTransactionState(salesTransaction: SalesTransaction, state: TransactionState): Result<SalesTransaction> {
        logger.debug(getCoreLogMessage(salesTransaction.pos.id, salesTransaction.number, *(arrayOf(state.toString()))))

        // Only this exact transition is gated; for example, PAYMENT back to BOOKING goes straight
        // to the else branch.
        if (salesTransaction.state == TransactionState.BOOKING && state == TransactionState.PAYMENT) {
            // Execute all Producers which are triggered BEFORE_PAYMENT or AFTER_BOOKING
            val transaction = KoinJavaComponent.inject<ProducerManager>(ProducerManager::class.java, posNext.qualifier).value.checkForProducers(
                salesTransaction = salesTransaction,
                triggeredBy = listOf(
                    Producer.TriggerTime.BEFORE_PAYMENT,
                    Producer.TriggerTime.AFTER_BOOKING
                ),
                producerState = Producer.ProducerState.INIT,
                false
            ).getOrElse { return Result.failure(it) }

            // Checks the transaction returned by the producers, so infos they added count as
            // present.
            val newTransaction = transaction.checkAdditionalReceiptInfos().getOrElse {
                return Result.failure(it)
            }
            // The state is set only after both checks succeed.
            return Result.success(updateLockedTransactionAndDB(newTransaction.setTransactionState(state)))
        } else {
            return Result.success(updateLockedTransactionAndDB(salesTransaction.setTransactionState(state)))
        }
    }

    private suspend fun SalesTransaction.checkAdditionalReceiptInfos(): Result<SalesTransaction> {
        logger.debug(getCoreLogMessage(pos.id, number))
        val cashierInfos = transaction(posNext.masterDataDatabase) {
            AdditionalInfoType.fromReferenceAll()
        }

        // With no info types defined, nothing can be missing, and the calculation result is never
        // computed.
        val missingPrerequisites: Map<MissingInformationException, Boolean> = if (cashierInfos.isEmpty()) {
            mapOf()
        } else {
            // One timestamp is shared by the result and every request check, so they evaluate the
            // same moment.
            val now = OffsetDateTime.now()
            val transactionResult = this.toCalculations(posNext).toResult(now)
            cashierInfos
                .filter { it.toCalculations(posNext).cashierInputRequestedBy(now, transactionResult) }
                // Skip the infos that the transaction already holds
                .filter { infoType -> !this.additionalInfos.map { it.type }.contains(infoType.toModelReference()) }
                .associate { MissingInformationException.AdditionalInfo(listOf(Field.ADDITIONAL_INFO), it) to it.required }
        }

        // Each missing info maps to its required flag, and optional ones fail the check too. The
        // flag only travels inside the exception.
        return if (missingPrerequisites.isNotEmpty()) {
            Result.failure(MissingInformationException.Basic(listOf(Field.ADDITIONAL_INFO), missingPrerequisites))
        } else {
            Result.success(this)
        }
    }

}
