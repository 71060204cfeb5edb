package net.selsania.korona.pos.next.core.manager

import java.math.BigDecimal
import java.util.UUID
import net.selsania.korona.pos.next.core.LOG
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.InfoText
import net.selsania.korona.pos.next.core.data.models.Producer
import net.selsania.korona.pos.next.core.data.models.Reference
import net.selsania.korona.pos.next.core.data.models.account.Account
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.exceptions.MissingInformationException
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.exceptions.NotFoundException
import net.selsania.korona.pos.next.core.data.models.base.fromCoreReferenceOrNull
import net.selsania.korona.pos.next.core.utils.getCoreLogMessage
import net.selsania.korona.pos.next.model.core.Field
import net.selsania.korona.pos.next.model.core.MessageKey
import org.koin.java.KoinJavaComponent
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Manages account transactions on a sales transaction. Each successful change is recalculated,
 * persisted through TransactionManager.updateLockedTransactionAndDB and then returned, so the
 * caller gets back what was stored.
 */
class AccountManager(
    posNext: PosNext,
    override val activePosProfileListener: ActivePosProfileListener?,
) : PosNextManager(posNext) {
    /** Logger for [AccountManager] */
    private val logger: Logger = LoggerFactory.getLogger(AccountManager::class.java)

    /**
     * Adds an [AccountTransaction] to a [SalesTransaction] and returns the updated [SalesTransaction]
     *
     * @param accountReference Reference of the [Account] to add.
     * @param amount Amount of the [AccountTransaction]
     * @param externalReferences Map of external references concerning this [AccountTransaction]
     * @param infoTexts List of info texts concerning this [AccountTransaction]
     * @param salesTransaction The [SalesTransaction] to add the element to.
     * @param serialNumbers the serialnumbers for the accountTransaction
     * @param temporaryExternalReferences a map of temporary external references
     * @return The updated [SalesTransaction]
     */
    suspend fun addAccountTransactionToSalesTransaction(
        accountReference: Reference,
        amount: BigDecimal,
        externalReferences: Map<String, String>?,
        infoTexts: List<InfoText>?,
        salesTransaction: SalesTransaction,
        serialNumbers: List<String>?,
        temporaryExternalReferences: Map<String, String>?,
    ): Result<SalesTransaction> {
        // Fetch the account by reference
        val individualAccount: Account =
            posNext.fromCoreReferenceOrNull(accountReference, Account)
                ?: return Result.failure(NotFoundException(MessageKey.ACCOUNT_NOT_FOUND))
        // Ensure valid amounts (deposits are positive, withdrawals are negative)
        val filteredAmount = when (individualAccount.type) {
            // The caller's sign is ignored and the account type decides it. For example, -5 on a
            // deposit account becomes 5, and 5 on a withdrawal account becomes -5.
            Account.Type.DEPOSIT -> amount.abs()
            Account.Type.WITHDRAWAL -> amount.abs().negate()
        }
        // Log the method call
        logger.debug(
            getCoreLogMessage(
                salesTransaction.pos.id,
                salesTransaction.number,
                "amount: $filteredAmount",
                "account: ${individualAccount.number} - ${individualAccount.name}",
            ),
        )
        // Check serial numbers
        if (individualAccount.requiresSerialNumber == true &&
            serialNumbers.isNullOrEmpty()
        ) {
            // A null requiresSerialNumber counts as not required. An empty list fails the same way
            // as a null one, and nothing has been built or stored yet.
            return Result.failure(MissingInformationException.Basic(listOf(Field.SERIAL_NUMBERS)))
        }
        // Create the account transaction before passing to producers
        val accountTransaction = individualAccount.toAccountTransaction(
            posNext = posNext,
            amount = filteredAmount,
            serialNumbers = serialNumbers,
            infoTexts = infoTexts,
            externalReferences = externalReferences,
            temporaryExternalReferences = temporaryExternalReferences,
        )
        // Totals are recalculated here so fiscalization and producers see the added amount.
        val updatedSalesTransaction = salesTransaction.copy(
            accountTransactions = salesTransaction.accountTransactions + accountTransaction,
        ).recalculateTotals(posNext)
        //Fiscalize the transaction if necessary
        val fiscalizationManager: FiscalizationManager by KoinJavaComponent.inject<FiscalizationManager>(
            FiscalizationManager::class.java,
            posNext.qualifier,
        )
        // A fiscal update is committed only while startFiscalTransaction is null. A missing fiscal
        // service or a failed commit is logged and does not fail the add.
        val fiscalizedTransaction = if (updatedSalesTransaction.startFiscalTransaction == null) {
            fiscalizationManager
                .findFiscalService(salesTransaction.pos.id)
                ?.commitSalesTransactionUpdate(updatedSalesTransaction)
                ?.onFailure { LOG.error(it.message, it) }
                ?.getOrNull()
        } else {
            null
        }

        // Without a fiscalized result, the recalculated transaction is used as is.
        val resultTransaction = fiscalizedTransaction ?: updatedSalesTransaction

        // Producers see the fiscalized transaction if there is one. If they fail, the method
        // returns before persisting, so the new account transaction is not saved.
        val newTransaction = KoinJavaComponent.inject<ProducerManager>(ProducerManager::class.java, posNext.qualifier)
            .value.checkForProducers(
                salesTransaction = resultTransaction,
                triggers = listOf(Producer.TriggerTime.IMMEDIATELY),
                state = Producer.ProducerState.INIT,
                continueOnFailure = true,
            ).getOrElse { return Result.failure(it) }
        // Stored only after producers succeed.
        KoinJavaComponent.inject<TransactionManager>(TransactionManager::class.java, posNext.qualifier)
            .value.updateLockedTransactionAndDB(newTransaction)
        return Result.success(newTransaction)
    }

    /**
     * Edits an [AccountTransaction] in a [SalesTransaction] and returns the updated [SalesTransaction]
     *
     * @param accountTransactionId UUID of the [AccountTransaction]
     * @param amount amount of the [AccountTransaction]
     * @param externalReferences Map of external references concerning this [AccountTransaction]
     * @param infoTexts List of info texts to concerning this [AccountTransaction]
     * @param salesTransaction The [SalesTransaction] to modify
     * @param serialNumbers the serialnumbers for the accountTransaction when applicable
     * @param temporaryExternalReferences a map of temporary external references
     * @return The Updated [SalesTransaction]
     */
    suspend fun editAccountTransaction(
        accountTransactionId: UUID,
        amount: BigDecimal?,
        externalReferences: Map<String, String>?,
        infoTexts: List<InfoText>?,
        salesTransaction: SalesTransaction,
        serialNumbers: List<String>?,
        temporaryExternalReferences: Map<String, String>?,
    ): Result<SalesTransaction> {
        val accountTransaction =
            salesTransaction.accountTransactions.find { it.id == accountTransactionId }
                ?: return Result.failure(NotFoundException(MessageKey.ACCOUNT_TRANSACTION_NOT_FOUND))
        // A null argument keeps the current value, so no field can be cleared to null here. An
        // empty list or map does replace it. The amount is used as given, without the sign
        // adjustment done when adding.
        val newManualAccountTransaction =
            accountTransaction.copy(
                amount = amount ?: accountTransaction.amount,
                temporaryExternalReferences =
                    temporaryExternalReferences
                        ?: accountTransaction.temporaryExternalReferences,
                externalReferences =
                    externalReferences
                        ?: accountTransaction.externalReferences,
                infoTexts =
                    infoTexts
                        ?: accountTransaction.infoTexts,
                serialNumbers =
                    serialNumbers
                        ?: accountTransaction.serialNumbers,
            )
        // Editing runs no fiscal update and no producers. Only totals are recalculated before
        // storing.
        val newSalesTransaction =
            salesTransaction.copy(
                accountTransactions =
                    salesTransaction.accountTransactions - accountTransaction +
                        newManualAccountTransaction,
            )
        val newManualAdjustedAccountTransaction =
            newSalesTransaction.recalculateTotals(posNext)
        KoinJavaComponent.inject<TransactionManager>(TransactionManager::class.java, posNext.qualifier)
            .value.updateLockedTransactionAndDB(newManualAdjustedAccountTransaction)
        return Result.success(newManualAdjustedAccountTransaction)
    }

    /**
     * Convenience method for returning [AccountTransaction]s.
     *
     * @param accountTransactionId Id of the [AccountTransaction].
     * @param salesTransaction The [SalesTransaction] the [AccountTransaction] is from.
     * @return The updated [SalesTransaction]
     */
    suspend fun returnAccountTransaction(accountTransactionId: UUID, salesTransaction: SalesTransaction): Result<SalesTransaction> {
        val accountTransaction =
            salesTransaction.accountTransactions
                .firstOrNull { it.id == accountTransactionId }
                ?: return Result.failure(NotFoundException(MessageKey.ACCOUNT_TRANSACTION_NOT_FOUND))
        logger.debug(
            getCoreLogMessage(
                salesTransaction.pos.id,
                salesTransaction.number,
                "accountTransaction: ${accountTransaction.id}",
                "amount: ${accountTransaction.amount}",
            ),
        )
        // The modifiable check lives here, not in flipAccountTransactionAmount, so every return
        // path must pass through this method.
        if (!accountTransaction.isModifiable(posNext)) {
            return Result.failure(NextException(MessageKey.ACCOUNT_TRANSACTION_NOT_MODIFIABLE))
        }
        // A return negates the amount, so returning twice restores the original sign. For example,
        // 20.00 becomes -20.00, then 20.00 again.
        return flipAccountTransactionAmount(accountTransactionId, salesTransaction)
    }

    /**
     * Negates the amount of an [AccountTransaction] of a [SalesTransaction] and returns the updated [SalesTransaction]
     *
     * @param accountTransactionId UUID of the [AccountTransaction]
     * @return The Updated [SalesTransaction]
     */
    private suspend fun flipAccountTransactionAmount(
        accountTransactionId: UUID,
        salesTransaction: SalesTransaction,
    ): Result<SalesTransaction> {
        // The entry is looked up again because only the id is passed in. If it is not found, the
        // result is a not-found failure.
        val accountTransaction =
            salesTransaction.accountTransactions.find { it.id == accountTransactionId }
                ?: return Result.failure(NotFoundException(MessageKey.ACCOUNT_TRANSACTION_NOT_FOUND))
        logger.debug(
            getCoreLogMessage(
                salesTransaction.pos.id,
                salesTransaction.number,
                "accountTransaction: ${accountTransaction.id}",
                "amount: ${accountTransaction.amount}",
            ),
        )
        // The amount is negated whatever the account type, so a deposit of 10 becomes -10. Totals
        // are recalculated so they match the flipped sign.
        val newSalesTransaction =
            salesTransaction.copy(
                accountTransactions =
                    salesTransaction.accountTransactions - accountTransaction +
                        accountTransaction.copy(
                            amount = accountTransaction.amount.negate(),
                        ),
            ).recalculateTotals(posNext)
        KoinJavaComponent.inject<TransactionManager>(TransactionManager::class.java, posNext.qualifier)
            .value.updateLockedTransactionAndDB(newSalesTransaction)
        return Result.success(newSalesTransaction)
    }

    /**
     * Cancels an [AccountTransaction] of a [SalesTransaction] and returns the Updated [SalesTransaction].
     *
     * @param accountTransactionId UUID of the [AccountTransaction]
     * @param salesTransaction The [SalesTransaction] to modify
     * @return The Updated [SalesTransaction]
     */
    suspend fun cancelAccountTransactionOnSalesTransaction(
        accountTransactionId: UUID,
        salesTransaction: SalesTransaction,
    ): Result<SalesTransaction> {
        val accountTransaction =
            salesTransaction.accountTransactions.find { it.id == accountTransactionId }
                ?: return Result.failure(NotFoundException(MessageKey.ACCOUNT_TRANSACTION_NOT_FOUND))
        logger.debug(
            getCoreLogMessage(
                salesTransaction.pos.id,
                salesTransaction.number,
                "accountTransaction: ${accountTransaction.id}",
            ),
        )
        // Producers run before the entry is removed, so they still see it. They are limited to
        // this id, cover every trigger time and do no fiscalization. On failure nothing is
        // persisted.
        val transactionWithChildren = KoinJavaComponent.inject<ProducerManager>(ProducerManager::class.java, posNext.qualifier)
            .value.checkForProducers(
                salesTransaction = salesTransaction,
                triggers = Producer.TriggerTime.entries,
                state = Producer.ProducerState.CREATED,
                continueOnFailure = false,
                accountTransactionIds = listOf(accountTransactionId),
            ).getOrElse { return Result.failure(it) }
        // The account-transaction list is taken from the input transaction, not from the producer
        // result, minus the cancelled entry. All other fields come from the producer result.
        val result = transactionWithChildren.copy(
            accountTransactions = salesTransaction.accountTransactions - accountTransaction,
        ).recalculateTotals(posNext)
        KoinJavaComponent.inject<TransactionManager>(TransactionManager::class.java, posNext.qualifier)
            .value.updateLockedTransactionAndDB(result)
        return Result.success(result)
    }
}
