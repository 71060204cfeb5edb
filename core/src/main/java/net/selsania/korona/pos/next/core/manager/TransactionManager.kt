/*
 * Keeps each POS's working sales transaction locked and cached, and moves transactions through
 * their life: start, edit, park, open, finish, cancel and void. A transaction is locked by writing
 * its lock to the core database and putting it into posCache under the POS id, so the cache holds
 * at most one transaction per POS; unlocking writes it back without the lock and drops that POS's
 * cache entry. Edits end in updateLockedTransactionAndDB, which writes the database first and then
 * the cache, and needs the transaction to carry a lock. Finishing, canceling and voiding all end
 * in finalizeTransaction, which locks, fiscalizes, unlocks, archives, spools for export and queues
 * the print. init loads the locked transactions from the database into the cache.
 */
package net.selsania.korona.pos.next.core.manager

import cloud.apiv3.client.customerOrders
import cloud.apiv3.client.getCustomerOrders
import cloud.apiv3.client.receipts
import cloud.apiv3.model.Customer as ApiCustomer
import cloud.apiv3.model.CustomerOrder
import cloud.apiv3.model.OrganizationalUnit
import cloud.apiv3.model.Promotion
import cloud.apiv3.store.dao.EconomicZoneDao
import cloud.apiv3.store.dao.PromotionDao
import com.sksamuel.aedile.core.Cache
import com.sksamuel.aedile.core.caffeineBuilder
import java.math.BigDecimal
import java.time.OffsetDateTime
import java.util.UUID
import kotlinx.coroutines.runBlocking
import net.selsania.korona.pos.calculations.core.receipt.toResult
import net.selsania.korona.pos.next.core.LOG
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.Currency
import net.selsania.korona.pos.next.core.data.models.DigitalReceiptInfo
import net.selsania.korona.pos.next.core.data.models.Image
import net.selsania.korona.pos.next.core.data.models.InfoText
import net.selsania.korona.pos.next.core.data.models.ModelReference
import net.selsania.korona.pos.next.core.data.models.NoneContext
import net.selsania.korona.pos.next.core.data.models.ExternalProducer
import net.selsania.korona.pos.next.core.data.models.Producer
import net.selsania.korona.pos.next.core.data.models.Producer.ProducerState
import net.selsania.korona.pos.next.core.data.models.Producer.TriggerTime
import net.selsania.korona.pos.next.core.data.models.Reference
import net.selsania.korona.pos.next.core.data.models.Signature
import net.selsania.korona.pos.next.core.data.models.additionalInfo.AdditionalInfo
import net.selsania.korona.pos.next.core.data.models.additionalInfo.AdditionalInfoType
import net.selsania.korona.pos.next.core.data.models.base.fromReferenceId
import net.selsania.korona.pos.next.core.data.models.base.getAll
import net.selsania.korona.pos.next.core.data.models.cashier.Cashier
import net.selsania.korona.pos.next.core.data.models.customer.Customer
import net.selsania.korona.pos.next.core.data.models.customer.CustomerGroup
import net.selsania.korona.pos.next.core.data.models.discount.Discount
import net.selsania.korona.pos.next.core.data.models.discount.ManualDiscount
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.data.models.listener.AutomaticPrintListener
import net.selsania.korona.pos.next.core.data.models.payment.Payment
import net.selsania.korona.pos.next.core.data.models.payment.PaymentMethod
import net.selsania.korona.pos.next.core.data.models.pos.Pos
import net.selsania.korona.pos.next.core.data.models.pos.PosProfile
import net.selsania.korona.pos.next.core.data.models.price.PriceGroup
import net.selsania.korona.pos.next.core.data.models.product.SubproductInfo
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction.TransactionState
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransactionType
import net.selsania.korona.pos.next.core.data.store.dao.core.PosNumberBagDao
import net.selsania.korona.pos.next.core.data.store.dao.core.SalesTransactionArchiveDao
import net.selsania.korona.pos.next.core.data.store.dao.core.SalesTransactionDao
import net.selsania.korona.pos.next.core.data.store.dao.masterData.CashierDao
import net.selsania.korona.pos.next.core.devices.Device
import net.selsania.korona.pos.next.core.devices.print.PrinterDevice
import net.selsania.korona.pos.next.core.exceptions.IncompleteTransactionOperationException
import net.selsania.korona.pos.next.core.exceptions.MissingInformationException
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.exceptions.NotFoundException
import net.selsania.korona.pos.next.core.utils.ImageUtils
import net.selsania.korona.pos.next.core.utils.PosCache
import net.selsania.korona.pos.next.core.utils.PrintNextRendererHelper
import net.selsania.korona.pos.next.core.data.models.base.fromCoreReferenceOrNull
import net.selsania.korona.pos.next.core.utils.extensions.posDivide
import net.selsania.korona.pos.next.core.utils.extensions.resolveByCoreReferenceOrNull
import net.selsania.korona.pos.next.core.utils.extensions.truncateForStudio
import net.selsania.korona.pos.next.core.utils.extensions.whenContains
import net.selsania.korona.pos.next.core.utils.getCoreLogMessage
import net.selsania.korona.pos.next.core.utils.groupItems
import net.selsania.korona.pos.next.model.core.Field
import net.selsania.korona.pos.next.model.core.MessageKey
import net.selsania.korona.pos.next.print.next.models.general.Receipt
import net.selsania.korona.pos.next.print.next.models.receipt.ReceiptType
import org.jetbrains.exposed.sql.SortOrder
import org.jetbrains.exposed.sql.transactions.transaction
import org.koin.java.KoinJavaComponent
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Both listeners are optional. startTransaction reads activePosProfileListener to decide whether a
 * new transaction starts with a DigitalReceiptInfo; without a listener it never does.
 */
class TransactionManager(
    posNext: PosNext,
    override val activePosProfileListener: ActivePosProfileListener? = null,
    private val automaticPrintListener: AutomaticPrintListener? = null
) : PosNextManager(posNext, null), PosCache<SalesTransaction> {

    val logger: Logger = LoggerFactory.getLogger(TransactionManager::class.java)

    // Locked transactions keyed by the id of the pos holding the lock
    override val posCache: PosCache.FallbackCache<UUID, SalesTransaction> = PosCache.FallbackCache(
        caffeineBuilder<UUID, SalesTransaction>().build(),
        { posId: UUID ->
            SalesTransactionDao.getAllLocked(posNext.coreDatabase)
                .firstOrNull { it.salesTransactionLock?.lockedPosId == posId }
        },
        {
            // Bulk loader for the cache: every locked transaction becomes an entry under the POS
            // id of its lock, rows without a lock are dropped by mapNotNull, and when two rows
            // name the same POS, toMap keeps the later one.
            SalesTransactionDao.getAllLocked(posNext.coreDatabase)
                .mapNotNull { transaction -> transaction.salesTransactionLock?.let { it.lockedPosId to transaction } }
                .toMap()
        }
    )

    //**************************************************
    //  posCACHE functions
    //**************************************************
    override suspend fun posCacheInit() {
        // Loads every locked transaction under its lock's POS id. A row returned as locked but
        // without a lock object aborts the whole load with a NextException; for two rows with one
        // POS id, associateBy keeps the later one.
        posCache.putAll(
            SalesTransactionDao.getAllLocked(posNext.coreDatabase)
                .associateBy { it.salesTransactionLock?.lockedPosId ?: throw NextException("No value was present for type ${SalesTransaction.SalesTransactionLock::class.simpleName}.", MessageKey.GENERAL_ERROR) }
        )
    }

    override fun init() {
        // init is not a suspend function, so runBlocking holds the calling thread until the cache
        // is filled.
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
    fun addFinalizationCall(call: ExternalProducer.ProducerFinalizationCall, salesTransaction: SalesTransaction): Result<SalesTransaction> {

        logger.debug(getCoreLogMessage(salesTransaction.pos.id, salesTransaction.number,"call: ${call.number} - ${call.name}"))

        // The call is appended even when one with the same number is already present. The Result
        // is always success: for a transaction without a lock, updateLockedTransactionAndDB throws
        // after its database write instead of returning a failure.
        return Result.success(
                updateLockedTransactionAndDB(salesTransaction.copy(finalizationCalls = salesTransaction.finalizationCalls + call))
        )
    }

    /**
     * Removes the first call whose number matches; List.minus drops only the first equal element.
     * When nothing matches, the unchanged transaction is still written to the database and the
     * cache, and the Result is success either way.
     */
    fun removeFinalizationCall(finalizationCallNumber: String, salesTransaction: SalesTransaction): Result<SalesTransaction> {

        logger.debug(getCoreLogMessage(salesTransaction.pos.id, salesTransaction.number,"finalizationCallNumber: $finalizationCallNumber"))

        val callToRemove = salesTransaction.finalizationCalls.firstOrNull { call -> call.number == finalizationCallNumber }
        return Result.success(
            updateLockedTransactionAndDB(
                if(callToRemove != null) {
                    salesTransaction.copy(finalizationCalls = salesTransaction.finalizationCalls.minus(callToRemove))
                } else {
                    salesTransaction
                }
            )
        )
    }


    suspend fun voidTransaction(
        salesTransaction: SalesTransaction,
        posId: UUID,
        forceVoid: Boolean,
    ): Result<Unit> {
        val logId = salesTransaction.number
        logger.debug(getCoreLogMessage(posId, logId, "forceVoid: $forceVoid"))
        // A transaction that is already canceled, voided, itself a reversal, or already reversed
        // is refused; cancelTransaction applies the same four checks.
        if (salesTransaction.canceled || salesTransaction.voided || salesTransaction.reversal || salesTransaction.reversedReceiptReference != null) {
            return Result.failure(NextException(
                MessageKey.SALES_TRANSACTION_ALREADY_CANCELED
            ))
        }
        val resultingSalesTransaction: SalesTransaction
        // A forced void marks this transaction itself as voided. Without it, a separate reversing
        // transaction is built for the POS given by posId, and the original changes only through
        // its archive entry below.
        if (forceVoid) {
            //Void
            if (!salesTransaction.checkCashierPermission(
                    posNext,
                    Cashier.Permissions.CANCEL_RECEIPT
                )
            ) {
                // Voiding needs CANCEL_RECEIPT, where cancelTransaction asks for DELETE_RECEIPT.
                return Result.failure(
                    NextException(
                        "Required Permission: ${Cashier.Permissions.CANCEL_RECEIPT}",
                        MessageKey.MISSING_PERMISSION,
                    )
                )
            }

            // The voided copy gets its booking time refreshed by updateBookingTime before
            // finalization hands it to the fiscal VOID commit and the archive.
            val newTransaction = salesTransaction
                .copy(
                    voided = true,
                )
                .updateBookingTime()

            // finalizeTransaction locks on the transaction's own POS, commits the void to the
            // fiscal service if there is one, unlocks, archives, spools and prints; a lock failure
            // there is thrown, not returned as a Result.
            resultingSalesTransaction = finalizeTransaction(
                FinalizeType.VOID,
                newTransaction,
                OffsetDateTime.now(),
            )
        } else {
            // Any exception while resolving the POS or building the reversal is returned as a
            // failure. Exceptions from the finalization further down are not caught and reach the
            // caller.
            val newTransaction = try {
                //Reverse
                val dao = Pos.dao
                val posClass = cloud.apiv3.model.Pos::class
                // Look the POS up in the cache first, then fall back to the master data database
                val cached = if (posNext.objectsToCache.containsKey(posClass)) {
                    posNext.objectsToCache[posClass]
                        ?.getOrNull(posId) as? cloud.apiv3.model.Pos
                } else {
                    null
                }
                val revision = if (cached == null) {
                    // On a cache miss the POS is read from the master data database and, when a
                    // Pos cache exists and the row was found, stored in it so the next lookup hits
                    // the cache.
                    val computed = dao.getById(posId, posNext.masterDataDatabase)
                    if (posNext.objectsToCache.containsKey(posClass)) {
                        val storedCache = posNext.objectsToCache[posClass]
                        if (storedCache != null && computed != null) {
                            storedCache.put(posId, computed)
                        }
                    }
                    computed
                } else {
                    cached
                }
                // This throw lies inside the try, so an unknown posId ends as Result.failure
                // rather than an exception.
                if (revision == null) {
                    throw NextException(
                        "Entry with $posId not found in table ${dao.tableName}",
                        MessageKey.GENERAL_ERROR
                    )
                }
                val pos = Pos.apiConverter(revision, posNext, false)

                // reverse builds the reversing transaction for this POS; its id and number are
                // what the original's archive entry points to below.
                salesTransaction.reverse(
                    posNext,
                    pos,
                )
            } catch (e: Exception) {
                return Result.failure(e)
            }

            // The reversal is finalized as FINISH, so the fiscal service receives the sale commit
            // for it, not the void commit.
            resultingSalesTransaction = finalizeTransaction(
                FinalizeType.FINISH,
                newTransaction,
                OffsetDateTime.now(),
            )

            // The original is written to the archive with reversedReceiptReference set, and a
            // transaction carrying that reference is refused by the already-canceled checks of
            // both voidTransaction and cancelTransaction. The reference holds the reversal's id
            // and number with an empty name.
            SalesTransactionArchiveDao.upsert(
                salesTransaction.copy(
                    reversedReceiptReference = ModelReference(newTransaction.id, newTransaction.number, ""),
                ),
                posNext.coreDatabase
            )
        }

        try {
            // The resulting transaction, the voided one or the reversal, goes to the printer
            // device of posId; a device of another category turns into null through the safe cast
            // and nothing is printed.
            KoinJavaComponent.inject<DeviceManager>(DeviceManager::class.java, posNext.qualifier).value
                .findDeviceForPOSByCategory(
                    posId,
                    Device.Category.PRINTER
                )
                .let { it as? PrinterDevice }
                ?.print(resultingSalesTransaction.toPrintObject(emptyMap(), posNext))
        } catch (e: Exception) {
            // Print errors are only logged: the transaction is already finalized at this point, so
            // the method still reports success.
            logger.warn("Could not print voided transaction", e)
        }
        resultingSalesTransaction.toPrintObject(emptyMap(), posNext)
        // Success carries Unit, so callers do not receive the voided or reversing transaction from
        // here.
        return Result.success(Unit)
    }


    /**
     * Chooses which fiscal commit fiscalizedTransaction makes: FINISH the sale commit, CANCEL the
     * cancel commit and VOID the void commit. finalizeTransaction uses the type for nothing else.
     */
    private enum class FinalizeType {
        FINISH,
        CANCEL,
        VOID;
    }


    /**
     * Cancels the given transaction: runs the producers, reverses its payments and voucher transactions and
     * finalizes it as canceled. If [startNew] is set, the current transaction of the POS is returned instead.
     */
    @Suppress("ReturnCount")
    suspend fun cancelTransaction(
        salesTransaction: SalesTransaction,
        startNew: Boolean
    ): Result<SalesTransaction> {
        logger.debug(getCoreLogMessage(salesTransaction.pos.id, salesTransaction.number))

        // Same rule as in voidTransaction: a transaction already canceled, voided, a reversal or
        // reversed is refused before any permission check.
        if (
            salesTransaction.canceled ||
            salesTransaction.voided ||
            salesTransaction.reversal ||
            salesTransaction.reversedReceiptReference != null
        ) {
            return Result.failure(NextException(MessageKey.SALES_TRANSACTION_ALREADY_CANCELED))
        }

        // Canceling needs the DELETE_RECEIPT permission.
        if (!salesTransaction.checkCashierPermission(posNext, Cashier.Permissions.DELETE_RECEIPT)) {
            return Result.failure(
                NextException(
                    message = "Required Permission: ${Cashier.Permissions.DELETE_RECEIPT}",
                    messageKey = MessageKey.MISSING_PERMISSION
                )
            )
        }

        // One truncated timestamp serves both as the zero payment's transaction time and as the
        // finish time, so the two match on the stored transaction.
        val finishTime = OffsetDateTime.now().truncateForStudio()

        // Resolved before anything changes; the zero payment added at the end uses this method and
        // its currency.
        val defPaymentMethod = posNext.fromReferenceId(salesTransaction.pos.defaultPaymentMethod.id, PaymentMethod)

        // Producers of every trigger time in CREATED state run first, without continuing on
        // failure; a failure returns before any payment is touched.
        val checkedTransaction = posNext.get<ProducerManager>()
            .checkForProducers(
                salesTransaction,
                triggers = Producer.TriggerTime.entries,
                state = Producer.ProducerState.CREATED,
                continueOnFailure = false
            )
            .getOrElse { return Result.failure(it) }

        // Each reversal works on the transaction returned by the previous one
        var paymentsCanceled = checkedTransaction
        // The loop walks the payment list of checkedTransaction while each reversal receives the
        // transaction returned by the previous one. Example: payments P1 and P2; reversing P1
        // yields T1, P2 is reversed on T1 and yields T2. If P2 fails, the failure carries T1, so
        // the caller can see that P1 was already reversed.
        checkedTransaction.payments.forEach {
            paymentsCanceled = posNext.get<PaymentManager>().cancelPaymentOnSalesTransaction(
                paymentId = it.id,
                salesTransaction = paymentsCanceled
            ).getOrElse { exception ->
                logger.warn("Payment reversal failed while canceling transaction ${paymentsCanceled.number}", exception)
                // The exception carries the partly reversed transaction; on this path nothing is
                // finalized or unlocked.
                return Result.failure(
                    IncompleteTransactionOperationException(
                        messageKey = MessageKey.PAYMENT_FAILED,
                        cause = exception,
                        transaction = paymentsCanceled
                    )
                )
            }
        }

        var vouchersCanceled = paymentsCanceled
        // forEach reads the voucher list of paymentsCanceled once; reassigning vouchersCanceled
        // inside the loop does not change the list being walked.
        vouchersCanceled.voucherTransactions.forEach {
            vouchersCanceled = posNext.get<VoucherManager>().cancelVoucherTransactionOnSalesTransaction(
                voucherTransactionId = it.id,
                salesTransaction = vouchersCanceled
            ).getOrElse { exception ->
                logger.warn("Cancel voucher transaction failed while canceling transaction ${vouchersCanceled.number}", exception)
                // Voucher failures report GENERAL_ERROR instead of PAYMENT_FAILED, again with the
                // partly canceled transaction attached.
                return Result.failure(
                    IncompleteTransactionOperationException(
                        messageKey = MessageKey.GENERAL_ERROR,
                        cause = exception,
                        transaction = vouchersCanceled
                    )
                )
            }
        }

        // The canceled transaction keeps no real payments or voucher transactions: payments become
        // a single zero-amount payment in the default payment method and its currency, stamped
        // with finishTime, vouchers become empty, and the result is fiscalized with the cancel
        // commit.
        val transactionCanceled = finalizeTransaction(
            FinalizeType.CANCEL,
            vouchersCanceled.copy(
                canceled = true,
                payments = listOf(
                    Payment(
                        amount = BigDecimal.ZERO,
                        currency = defPaymentMethod.currency,
                        paymentMethod = defPaymentMethod,
                        transactionTime = finishTime,
                        id = UUID.randomUUID()
                    )
                ),
                voucherTransactions = emptyList()
            ),
            finishTime
        )

        // Without startNew the caller receives the canceled, archived transaction.
        if (!startNew) {
            return Result.success(transactionCanceled)
        }

        // With startNew, currentTransaction finds or starts the POS's next transaction for the
        // same cashier; finalizeTransaction has already released the lock and the cache entry, so
        // the canceled one is not handed back.
        return Result.success(
            currentTransaction(
                posId = transactionCanceled.pos.id,
                cashierId = transactionCanceled.cashier?.id
            )
        )
    }


    /**
     * Locks or unlocks salesTransaction for posId and writes the result to the core database in
     * every accepted case. Locking a transaction already locked on the same POS returns it
     * untouched; a lock held by another POS refuses both locking and unlocking. Both directions
     * replace the transaction's pos with posId's master data, so locking moves a transaction to
     * posId. A missing POS is thrown, not returned. Unlocking drops posId's cache entry; locking
     * replaces it and writes the previously cached transaction back without its lock.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun editTransactionLock(posId: UUID, salesTransaction: SalesTransaction, lock: Boolean): Result<SalesTransaction> {
        logger.debug(getCoreLogMessage(posId, salesTransaction.number, "lock: $lock"))

        if (lock && salesTransaction.salesTransactionLock?.lockedPosId == posId) {
            return Result.success(salesTransaction)
        }

        // A transaction with no lock counts as free, so unlocking it still proceeds and stores it.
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
        val cachedPos = if (posNext.objectsToCache.containsKey(cloud.apiv3.model.Pos::class)) {
            posNext.objectsToCache[cloud.apiv3.model.Pos::class]
                ?.getOrNull(posId) as? cloud.apiv3.model.Pos
        } else null
        // Same cache-then-database lookup as in voidTransaction, with a found row stored in the
        // cache; here a missing POS throws instead of ending in Result.failure.
        val apiPos = cachedPos ?: posDao.getById(posId, posNext.masterDataDatabase)?.also { computed ->
            if (posNext.objectsToCache.containsKey(cloud.apiv3.model.Pos::class)) {
                val storedCache = posNext.objectsToCache[cloud.apiv3.model.Pos::class]
                storedCache?.put(posId, computed)
            }
        } ?: throw NextException("Entry with $posId not found in table ${posDao.tableName}", MessageKey.GENERAL_ERROR)

        // The pos is replaced by the freshly resolved one, so the stored transaction belongs to
        // posId from now on, for unlocking as well as locking.
        val salesTransactionToSave = salesTransaction.copy(
            salesTransactionLock = salesTransactionLock,
            pos = Pos.apiConverter(apiPos, posNext, false)
        )

        // The database is written before the cache is touched, so the new lock state is stored
        // even if a cache step fails.
        SalesTransactionDao.upsert(salesTransactionToSave, posNext.coreDatabase)

        if (!lock) {
            // Drops posId's entry whatever transaction it holds, not only salesTransaction.
            posCache.invalidate(posId)
            return Result.success(salesTransactionToSave)
        }

        // Reads what posId held before it is overwritten; when posId has no entry, both the lambda
        // and the elvis supply the new transaction, which then counts as no earlier one.
        val oldTransaction = posCache.get(posId) { salesTransactionToSave } ?: salesTransactionToSave

        posCache.put(posId, salesTransactionToSave)

        // Releases the transaction posId held before. Example: POS A holds T1 and locks T2; T2 is
        // stored locked and cached under A, and T1's cached copy is written back with its lock
        // cleared, so A holds only T2.
        if (oldTransaction.id != salesTransactionToSave.id)
            SalesTransactionDao.upsert(oldTransaction.copy(salesTransactionLock = null), posNext.coreDatabase)

        return Result.success(salesTransactionToSave)
    }

    /**
     * The argument is used as a cache key, and the cache is keyed by POS id: callers pass a POS id
     * and get that POS's locked transaction, or null.
     */
    suspend fun findLockedTransactionById(id: UUID): SalesTransaction? {
        return posCache.getOrNull(id)
    }

    /**
     * Searches only the cache's current entries; the first transaction with a matching order
     * number wins.
     */
    private suspend fun findLockedTransactionByOrderNumber(orderNumber: String): SalesTransaction? {
        return posCache.asMap().values.find { it.orderNumber == orderNumber }
    }


    /**
     * Commits the transaction to the fiscal service of its POS, if there is one.
     * Failures are logged and the last successfully fiscalized state is returned.
     */
    private suspend fun fiscalizedTransaction(
        type: FinalizeType,
        salesTransaction: SalesTransaction
    ): SalesTransaction {
        var fiscalizedTransaction = salesTransaction

        // With no fiscal service for the transaction's POS, both commits below are skipped and the
        // input comes back unchanged.
        val fiscalService = KoinJavaComponent.inject<FiscalizationManager>(
            FiscalizationManager::class.java,
            posNext.qualifier
        ).value.findFiscalService(salesTransaction.pos.id)
        // A transaction without startFiscalTransaction first gets an update commit; if it fails,
        // the failure is logged and the unchanged transaction goes on to the final commit.
        if (fiscalizedTransaction.startFiscalTransaction == null && fiscalService != null) {
            fiscalizedTransaction = fiscalService.commitSalesTransactionUpdate(fiscalizedTransaction)
                    .onFailure { LOG.error(it.message, it) }.getOrNull() ?: fiscalizedTransaction
        }
        // The final commit follows the type. A failure returned in its Result is logged and the
        // state from before this commit is returned, so such failures do not stop finalization.
        return (when (type) {
            FinalizeType.FINISH -> fiscalService?.commitSalesTransaction(fiscalizedTransaction)
            FinalizeType.CANCEL -> fiscalService?.commitCancelSalesTransaction(fiscalizedTransaction)
            FinalizeType.VOID -> fiscalService?.commitVoidSalesTransaction(fiscalizedTransaction)
        }).let {
            it?.onFailure { LOG.error(it.message, it) }?.getOrNull()
        } ?: fiscalizedTransaction
    }

    /**
     * The common end of finishing, canceling and voiding, in this order: lock on the transaction's
     * own POS, set finishTime, commit to the fiscal service, unlock, add the z counter, archive,
     * spool for export and queue the print. Lock or unlock failures are thrown. finishedTime
     * defaults to the transaction's own finishTime. The returns inside the also lambdas leave
     * finalizeTransaction itself, so callers receive the archived, unlocked copy with the z
     * counter.
     */
    private suspend fun finalizeTransaction(
        type: FinalizeType,
        salesTransaction: SalesTransaction,
        finishedTime: OffsetDateTime? = salesTransaction.finishTime
    ): SalesTransaction {
        // Locking first also refreshes the pos from master data and, when the transaction is not
        // yet locked there, writes back unlocked whatever other transaction this POS held in the
        // cache.
        editTransactionLock(
            salesTransaction.pos.id,
            salesTransaction,
            true
        ).getOrThrow().also { like ->
            val transaction = like.copy(finishTime = finishedTime)
            return fiscalizedTransaction(
                type,
                transaction
            ).let {
                // Unlocking stores the fiscalized state in the transaction table without a lock
                // and removes the POS's cache entry.
                editTransactionLock(
                    salesTransaction.pos.id,
                    it,
                    false
                ).getOrThrow()
            }.also {
                // The lock is cleared on the copy as well, and the z counter is read from the POS
                // number bag at this moment, so the archived row carries the counter current at
                // finalization.
                val finalized = it.copy(
                    salesTransactionLock = null,
                    zCounter = PosNumberBagDao.findZCounter(
                        salesTransaction.pos.id,
                        posNext.coreDatabase
                    )
                )
                upsertTransactionInArchive(finalized)
                // The finalized copy is handed to the export spool right after it is archived.
                KoinJavaComponent.inject<ExportManager>(
                    ExportManager::class.java,
                    posNext.qualifier
                ).value.addFinishedSalesTransactionToSpool(finalized)
                // Printing is queued, not awaited: finalizeTransaction returns before the print
                // completes, and the callback decides about the payment terminal slips.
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
                return finalized
            }
        }
    }

    /**
     * Writes to the archive table, which findFinishedTransaction reads for the LOCAL source; the
     * working transaction table is written through editTransactionLock.
     */
    private fun upsertTransactionInArchive(salesTransaction: SalesTransaction) {
        SalesTransactionArchiveDao.upsert(salesTransaction, posNext.coreDatabase)
    }

    /**
     * After the receipt itself was printed, the payment terminal slips of the finalized transaction follow.
     */
    private fun printFinalizedTransactionCallback(
        finalized: SalesTransaction,
        salesTransaction: SalesTransaction,
        success: Boolean
    ) {
        // runBlocking holds the callback's thread until PaymentTerminalReceiptPrinter finishes;
        // nothing is printed after a failed receipt print.
        if (success) runBlocking { PaymentTerminalReceiptPrinter(finalized, salesTransaction, this@TransactionManager).print() }
    }


    /**
     * This functions finishes a transaction, you need to provide the complete object.
     */
    suspend fun finishTransaction(salesTransaction: SalesTransaction): Result<SalesTransaction> {
        logger.debug(getCoreLogMessage(salesTransaction.pos.id, salesTransaction.number, "transactionType: ${
            when (val transactionType = salesTransaction.transactionType) {
                is SalesTransactionType.CustomerOrder -> {
                    "CustomerOrder, reference: ${transactionType.customerOrderReference}"
                }

                is SalesTransactionType.Receipt -> "Receipt"
            }
        }"))
        // An empty transaction may only be finished with the BLANK_RECEIPT permission; this check
        // runs before the state check.
        if (salesTransaction.isEmpty && !salesTransaction.checkCashierPermission(posNext, Cashier.Permissions.BLANK_RECEIPT)) return Result.failure(NextException("Missing permission: ${Cashier.Permissions.BLANK_RECEIPT}", MessageKey.MISSING_PERMISSION))
        // Finishing requires the PAYMENT state, which switchTransactionState sets after running
        // the payment producers.
        if (salesTransaction.state != SalesTransaction.TransactionState.PAYMENT) return Result.failure(NextException(MessageKey.ACTION_REQUIRES_PAYMENT_STATE))
        // Totals are recalculated only for this check and the recalculated copy is not kept; only
        // a positive remainder blocks, so zero or a negative remainder passes.
        val remainingPayment = salesTransaction.recalculateTotals(posNext).calculateRemainingPayment()
        if (remainingPayment > BigDecimal.ZERO) return Result.failure(NextException(MessageKey.SALES_TRANSACTION_PAYMENT_REQUIRED))

        // Finalization calls still in INIT are executed one by one through handleProducer, each in
        // its own NoneContext; calls in any other state are paired with a result that wraps the
        // call unchanged, so they pass through as they are.
        val flashedCalls = salesTransaction.finalizationCalls.map { call ->
            if (call.state == ProducerState.INIT) {
                call to KoinJavaComponent.inject<ProducerManager>(ProducerManager::class.java, posNext.qualifier).value
                    .handleProducer(salesTransaction, NoneContext(listOf(call)))
            } else {
                call to ProducerManager.HandleProducersResult(NoneContext(listOf(call)), null)
            }
        }
        // Each successful result replaces its call, and each failed call is kept as it was.
        val flashedFinalizationCalls = flashedCalls.map {
            val (call, result) = it
            if (result.failure == null) {
                // A successful producer result holds the updated finalization call.
                (result.producerContext as NoneContext).producers.firstOrNull() as? ExternalProducer.ProducerFinalizationCall ?: call
            } else {
                call
            }
        }
        // Abort only when a call that may not be skipped has failed; failures of calls that do
        // not expect success are ignored here.
        if (flashedCalls.any { it.second.failure != null && it.first.expectSuccess }) { // Do NOT continue on Failure
            // Persist what the calls produced before failing.
            updateLockedTransactionAndDB(salesTransaction.copy(
                finalizationCalls = flashedFinalizationCalls
            ))
            // Returning here leaves the transaction unfinalized and still locked, with the call
            // states from the producers stored by the write just above.
            return Result.failure(NextException("Failed to execute finalization calls", MessageKey.GENERAL_ERROR))
        }

        logger.info("Finished Transaction: ID=${salesTransaction.id} Number=${salesTransaction.number}")
        // The finish time is truncated once and reused for the finalization and for the customer
        // order update.
        val finishedTime = OffsetDateTime.now().truncateForStudio()
        // bookingTime is used only for the customer order update; without one, the finish time
        // takes its place.
        val bookingTime = salesTransaction.bookingTime?.truncateForStudio() ?: finishedTime
        // Producers run on the transaction with the updated finalization calls: for a reversal
        // every trigger time in CREATED state, otherwise the five listed trigger times in INIT
        // state. A producer failure returns before finalizing; otherwise the result is finalized
        // as FINISH.
        val transaction = finalizeTransaction(FinalizeType.FINISH, KoinJavaComponent.inject<ProducerManager>(ProducerManager::class.java, posNext.qualifier).value.checkForProducers(salesTransaction.copy(finalizationCalls = flashedFinalizationCalls),
            triggers = if (salesTransaction.reversal) {
                TriggerTime.entries
            } else {
                listOf(TriggerTime.AFTER_PAYMENT,TriggerTime.AFTER_PAYMENT_ONLY, TriggerTime.IMMEDIATELY,TriggerTime.AFTER_BOOKING,TriggerTime.BEFORE_PAYMENT)
            },
            state = if (salesTransaction.reversal) {
                ProducerState.CREATED
            } else {
                ProducerState.INIT
            },
            false
        ).getOrElse { return Result.failure(it) },finishedTime)

        // Checks the payments of the transaction as passed in; a method whose useCashDrawer is
        // null or false does not open the drawer, and opening does not block.
        if (salesTransaction.payments.any { it.paymentMethod.useCashDrawer == true }) {
            KoinJavaComponent.inject<DeviceManager>(DeviceManager::class.java, posNext.qualifier).value.openCashDrawerAsync(transaction.pos.id)
        }
        // The customer order in the cloud API is updated only after finalization, so an exception
        // from these calls reaches the caller while the receipt is already archived and spooled.
        if (transaction.transactionType is SalesTransactionType.CustomerOrder) {
            when (val reference = transaction.transactionType.customerOrderReference) {
                is Reference.Number -> { // TODO multiple ways to check for the same id
                    // A number reference goes through the batch update with a single row
                    // identified by its number.
                    getCustomerOrders(posNext.cloudApiClient).updateCustomerOrders(
                        rows = listOf(
                            CustomerOrder(
                                bookingTime = bookingTime,
                                finishTime = finishedTime,
                                number = reference.number
                            )
                        )
                    )
                }

                is Reference.Id -> {
                    // An id reference updates that one order by id.
                    getCustomerOrders(posNext.cloudApiClient).updateCustomerOrder(
                        id = reference.id.toString(),
                        customerOrder = CustomerOrder(
                            bookingTime = bookingTime,
                            finishTime = finishedTime,
                            id = reference.id
                        )
                    )
                }
            }
        }
        // Success returns the POS's next current transaction, not the one just finished.
        return Result.success(currentTransaction(posId = transaction.pos.id, cashierId = transaction.cashier?.id))
    }

    suspend fun loadCustomerOrderOnTransaction(
        customerOrderReference: Reference,
        salesTransaction: SalesTransaction,
    ): Result<SalesTransaction> {
        // The order is fetched from the cloud API by id, or by number taking the first match. Not
        // finding it is the only case returned as a failure; later errors are thrown.
        val customerOrder = customerOrderReference.run {
            when (this) {
                is Reference.Id -> posNext.cloudApiClient.customerOrders.getCustomerOrder(id.toString())
                is Reference.Number -> {
                    posNext.cloudApiClient.customerOrders.getCustomerOrders {
                        number = this@run.number
                    }?.results?.firstOrNull()
                }
            }
        } ?: return Result.failure(NextException(MessageKey.CUSTOMER_ORDER_NOT_FOUND))
        logger.debug(getCoreLogMessage(salesTransaction.pos.id, salesTransaction.number, "customerOrder: ${customerOrder.number}"))
        var currentTransaction = salesTransaction

        // The first item of each group becomes the sale and the rest its sub products. Example: a
        // main item with quantity 2 and gross total 10.00 is added at price 5.00; a sub item with
        // quantity 6 gets quantity 3 per main unit, and its own price is its gross total divided
        // by its own quantity.
        customerOrder.items.orEmpty().groupItems().forEach { items ->
            val items = items.toMutableList()
            val item = items.removeAt(0)
            // A missing quantity counts as 1, both for the sale and as the divisor for unit prices
            // and sub product quantities.
            val quantity = item.quantity ?: BigDecimal.ONE
            // Each add works on the transaction returned by the previous one; a missing product id
            // or a failed add is thrown, not returned as a failure.
            currentTransaction = KoinJavaComponent.inject<SaleManager>(SaleManager::class.java, posNext.qualifier).value.addSaleToTransaction(
                salesTransaction = currentTransaction,
                quantity = quantity,
                productReference = Reference.Id(
                    item.product?.id
                        ?: throw NextException("No value was present for type ${UUID::class.simpleName}.", MessageKey.GENERAL_ERROR)
                ),
                price = item.total?.gross?.posDivide(item.quantity ?: BigDecimal.ONE),
                serialNumbers = item.serialNumbers?.toList() ?: listOf(),
                subProductInfos = items.map { subitem ->
                    SubproductInfo(
                        productReference = Reference.Id(
                            subitem.product?.id
                                ?: throw NextException("No value was present for type ${UUID::class.simpleName}.", MessageKey.GENERAL_ERROR)
                        ),
                        price = subitem.total?.gross?.posDivide(subitem.quantity ?: BigDecimal.ONE),
                        quantity = (subitem.quantity ?: BigDecimal.ONE).posDivide(quantity),
                        serialNumbers = subitem.serialNumbers?.toList() ?: listOf(),
                        fixedDiscounts = subitem.discounts.orEmpty()
                            .map { Discount.fromApiv3(it, posNext) }
                    )
                },
                fixedDiscounts = item.discounts.orEmpty().map { Discount.fromApiv3(it, posNext) },
            ).getOrThrow()
        }
        // Each deposit becomes an account transaction on its account; a missing amount is added as
        // zero and a missing account id throws.
        customerOrder.deposits.orEmpty()
            .forEach { deposit ->
                currentTransaction = KoinJavaComponent.inject<AccountManager>(AccountManager::class.java, posNext.qualifier).value.addAccountTransactionToSalesTransaction(
                    Reference.Id(
                        deposit.account?.id
                            ?: throw NextException("No value was present for type ${UUID::class.simpleName}.", MessageKey.GENERAL_ERROR)
                    ),
                    deposit.amount ?: BigDecimal.ZERO,
                    null,
                    null,
                    currentTransaction,
                    null,
                    null,
                ).getOrThrow()
            }

        // The order's customer, resolved from the cache and else from master data, replaces the
        // transaction's customer; an order without one keeps it. The type becomes CustomerOrder
        // with the reference as given, id or number, which finishTransaction later uses to update
        // the order.
        currentTransaction = currentTransaction.copy(
            customer = customerOrder.customer?.let { customerReference ->
                val customerId = customerReference.id
                    ?: throw NextException("No value was present for type ${UUID::class.simpleName}.", MessageKey.GENERAL_ERROR)
                val dao = Customer.dao
                // A cached customer is preferred over reading the master data database
                val cachedCustomer = if (posNext.objectsToCache.containsKey(ApiCustomer::class)) {
                    posNext.objectsToCache[ApiCustomer::class]
                        ?.getOrNull(customerId) as? ApiCustomer
                } else {
                    null
                }
                val apiCustomer = cachedCustomer
                    ?: dao.getById(customerId, posNext.masterDataDatabase)?.also { computed ->
                        if (posNext.objectsToCache.containsKey(ApiCustomer::class)) {
                            posNext.objectsToCache[ApiCustomer::class]
                                ?.put(customerId, computed)
                        }
                    }
                    ?: throw NextException("Entry with $customerId not found in table ${dao.tableName}", MessageKey.GENERAL_ERROR)
                Customer.apiConverter(apiCustomer, posNext, false)
            } ?: salesTransaction.customer,
            transactionType = SalesTransactionType.CustomerOrder(customerOrderReference),
        )
        // Only this last step stores the combined result, through updateLockedTransactionAndDB, so
        // the transaction must carry a lock.
        return Result.success(updateLockedTransactionAndDB(currentTransaction))
    }


    /**
     * parks a transaction
     * @param salesTransaction the salesTransaction that should be parked
     * @return the [Result] of the newly created and started [SalesTransaction]
     */
    suspend fun parkTransaction( salesTransaction: SalesTransaction): Result<SalesTransaction> {
        logger.debug(getCoreLogMessage(salesTransaction.pos.id, salesTransaction.number))

        // can only park non-empty transactions
        if (salesTransaction.isEmpty)
            return Result.failure(NextException(MessageKey.CANNOT_PARK_EMPTY_SALES_TRANSACTION))

        // keep id of the pos
        val id = salesTransaction.pos.id

        // set booking state
        val transaction = salesTransaction.copy(state = SalesTransaction.TransactionState.BOOKING)

        // unlock the parked transaction
        editTransactionLock(
            posId = id,
            salesTransaction = transaction,
            lock = false
        ).getOrElse { return Result.failure(NextException(MessageKey.SALES_TRANSACTION_UNABLE_TO_UNLOCK, it)) }

        // The new current transaction keeps the parked one's cashier, and startTransaction may
        // reuse a free empty transaction instead of drawing a new number. The parked one is now
        // stored unlocked in BOOKING state, so openSalesTransaction can lock it again later.
        return Result.success(startTransaction(salesTransaction.pos.id, cashier = salesTransaction.cashier))

    }

    /**
     * returns the transaction locked for the pos, otherwise locks a free transaction of the pos
     * or starts a new one
     * @param posId id of the pos
     * @param cashierId id of the cashier, null for none
     * @return the current transaction
     * */
    suspend fun currentTransaction(posId: UUID, cashierId: UUID?): SalesTransaction {
        // Looked up by POS id; a hit is returned as it is, keeping its own cashier even when
        // cashierId differs.
        val transaction = findLockedTransactionById(posId)

        if (transaction != null)
            return transaction

        // A free transaction of this cashier is preferred, then any free one of the POS; with no
        // cashierId only the second query runs.
        val freeTransaction = cashierId
            ?.let {
                SalesTransactionDao.getFreeForPosAndCashier(posId, cashierId, posNext.coreDatabase)
                    ?: SalesTransactionDao.getFreeForPos(posId, posNext.coreDatabase)
            }
            ?: run {
                SalesTransactionDao.getFreeForPos(posId, posNext.coreDatabase)
            }

        if (freeTransaction != null) {
            // The free transaction's cashier is overwritten: with the cashier resolved from master
            // data, or with null when cashierId is null or nothing resolves.
            val cashier = cashierId?.let { notNullId ->
                posNext.whenContains(cloud.apiv3.model.Cashier::class) {
                    Cashier.dao.getById(notNullId, posNext.masterDataDatabase)
                }
            }?.let { Cashier.apiConverter(it, posNext, false) }
            return editTransactionLock(
                posId = posId,
                salesTransaction = freeTransaction.copy(
                    cashier = cashier?.toModelReference()
                ),
                lock = true
            ).getOrThrow()
        }

        logger.info("No open transaction for $posId: starting a new one")

        // A given cashierId must resolve for a new transaction: it is read from the cache or else
        // from master data, cached on a hit, and an unknown id throws, while the free-transaction
        // path above falls back to no cashier.
        val cashier = cashierId?.let { id ->
            // look up the cashier in the cache first, then in the master data
            val cache = posNext.objectsToCache[cloud.apiv3.model.Cashier::class]
            val revision = cache?.getOrNull(id) as? cloud.apiv3.model.Cashier
                ?: Cashier.dao.getById(id, posNext.masterDataDatabase)?.also { cache?.put(id, it) }
                ?: throw NextException(
                    "Entry with $id not found in table ${Cashier.dao.tableName}",
                    MessageKey.GENERAL_ERROR
                )
            Cashier.apiConverter(revision, posNext, false)
        }

        return startTransaction(posId, cashier = cashier?.toModelReference())
    }

    /**
     * prints the given transaction with the given receipt type
     * @param salesTransaction the transaction to print
     * @param receiptType the type of receipt to print
     * @param paymentTerminalReceiptPrintMode printing receipts from the payment terminal
     * @return the [Result] of the print
     */
    fun reprintSalesTransaction(
        posId: UUID,
        salesTransaction: SalesTransaction,
        receiptType: ReceiptType = ReceiptType.RECEIPT,
        paymentTerminalReceiptPrintMode: PaymentTerminalReceiptPrintMode = PaymentTerminalReceiptPrintMode.NONE
    ): Result<Unit> {
        val deviceManager = KoinJavaComponent.inject<DeviceManager>(DeviceManager::class.java, posNext.qualifier).value

        // The receipt is printed again with the requested type. The callback ignores the print
        // outcome, so the payment terminal slips the mode asks for are requested even after a
        // failed print, unlike after finalization.
        deviceManager.printAsync(
            posId,
            salesTransaction.toPrintObject(emptyMap(), posNext).copy(type = receiptType),
            false
        ) {
            // Runs in the callback of the main receipt print: the payment terminal slips that the
            // mode asks for follow the receipt.
            runBlocking { reprintPaymentReceipts(salesTransaction, paymentTerminalReceiptPrintMode) }
        }

        // Success means the print was queued, not that it was printed.
        return Result.success(Unit)
    }

    /**
     * renders the receipt of the given transaction, with the given receipt type if there is one
     */
    fun printPreviewSalesTransaction(
        salesTransaction: SalesTransaction,
        receiptType: ReceiptType?
    ): ByteArray = PrintNextRendererHelper.renderByteArray(
        posNext = posNext,
        printObject = salesTransaction.toPrintObject(emptyMap(), posNext).run {
            // A null receiptType keeps the type chosen by toPrintObject.
            receiptType?.let { copy(type = it) } ?: this
        }
    )

    fun setDigitalReceiptEmail(email: String, salesTransaction: SalesTransaction): Result<SalesTransaction> {
        logger.debug(getCoreLogMessage(salesTransaction.pos.id, salesTransaction.number, "email: $email"))

        // An existing DigitalReceiptInfo keeps its id and other fields and only gets the new
        // email; otherwise one is created with a random id.
        val digitalReceiptInfo = salesTransaction.digitalReceiptInfo?.copy(email = email) ?: DigitalReceiptInfo(
            email = email,
            id = UUID.randomUUID()
        )

        return Result.success(
            updateLockedTransactionAndDB(salesTransaction.copy(digitalReceiptInfo = digitalReceiptInfo))
        )
    }

    /**
     * Sales Transaction Payment Terminal specific printing mode
     */
    enum class PaymentTerminalReceiptPrintMode {
        /**
         * Passed to reprintPaymentReceipts; NONE is the default of reprintSalesTransaction.
         */
        NONE,
        CUSTOMER_RECEIPT,
        MERCHANT_RECEIPT,
        BOTH
    }


    private suspend fun startTransaction(
        posId: UUID,
        orderNumber: String? = null,
        cashier: ModelReference? = null,
    ): SalesTransaction {
        logger.debug("Starting new Transaction for POS - {}", posId)
        // The POS, its default payment method and organizational unit are resolved first, on the
        // reuse path as well as for a new transaction.
        val pos: Pos = posNext.fromReferenceId(posId, Pos)

        val defaultPaymentMethod: PaymentMethod =
            posNext.fromReferenceId(pos.defaultPaymentMethod.id, PaymentMethod)
        val currency: Currency = defaultPaymentMethod.currency

        // May be null here; only the new-transaction path requires it, for its price group.
        val orgUnit: OrganizationalUnit? =
            posNext.cloudApiStore.stored<OrganizationalUnit>().getById(pos.organizationalUnit.id, posNext.masterDataDatabase)

        val customerGroup: CustomerGroup = pos.defaultCustomerGroup
        // Decides only whether a new transaction starts with an empty DigitalReceiptInfo; without
        // a listener it is null and none is created.
        val posProfile: PosProfile? = activePosProfileListener?.getActivePosProfile(posId, this.posNext)

        // Release the lock of a transaction still held by this POS before starting a new one
        findLockedTransactionById(posId)
            ?.let { editTransactionLock(posId, it, false).getOrThrow() }

        // A free empty transaction is reused before a new receipt number is drawn. On that path
        // only the cashier is replaced, so orderNumber, price group and digital receipt
        // settings stay as stored, and posCache is not updated here.
        val emptySalesTransaction: SalesTransaction? = SalesTransactionDao.findFirstFreeEmpty(posNext.coreDatabase)

        // Reuse a free empty transaction if one exists
        if (emptySalesTransaction != null) {
            // Locking the reused transaction on posId also resets its pos to this POS through
            // editTransactionLock.
            val transaction: SalesTransaction =
                editTransactionLock(
                    posId,
                    emptySalesTransaction.copy(cashier = cashier),
                    true,
                ).getOrThrow()

            logger.debug(getCoreLogMessage(posId, transaction.number))

            return transaction
        }

        // The receipt number is drawn from the POS number bag with the POS's prefix; a POS without
        // receiptNumberPrefix, or an organizational unit that is missing or has no price group,
        // throws NextException.
        val newSalesTransaction =
            SalesTransaction(
                id = UUID.randomUUID(),
                number =
                    PosNumberBagDao.findNextReceiptNumber(
                        pos.id,
                        pos.receiptNumberPrefix
                            ?: throw NextException(
                                "No value was present for type " + String::class.simpleName + ".",
                                MessageKey.GENERAL_ERROR,
                            ),
                        posNext.coreDatabase,
                    ),
                priceGroup =
                    posNext.fromReferenceId(
                        orgUnit?.priceGroup?.id
                            ?: throw NextException(
                                "No value was present for type " + UUID::class.simpleName + ".",
                                MessageKey.GENERAL_ERROR,
                            ),
                        PriceGroup,
                    ),
                creationTime = OffsetDateTime.now(),
                organizationalUnit = pos.organizationalUnit,
                economicZone = pos.organizationalUnit.economicZone,
                currency = posNext.fromReferenceId(currency.id, Currency),
                warehouse = pos.warehouse,
                digitalReceiptInfo =
                    posProfile?.let { posProfile ->
                        if (posProfile.digitalReceipt == true) {
                            DigitalReceiptInfo(
                                id = UUID.randomUUID(),
                            )
                        } else {
                            null
                        }
                    },
                pos = pos,
                customerGroup = customerGroup,
                orderNumber = orderNumber,
                cashier = cashier,
            )

        // Stored unlocked first, then locked by editTransactionLock, which writes it again with
        // the lock and caches it under posId.
        SalesTransactionDao.upsert(newSalesTransaction, posNext.coreDatabase)

        val lockedTransaction: SalesTransaction =
            editTransactionLock(posId, newSalesTransaction, true).getOrThrow()

        posCache.put(posId, lockedTransaction)

        logger.debug(getCoreLogMessage(posId, lockedTransaction.number))

        return lockedTransaction
    }

    /**
     * The whole DigitalReceiptInfo is dropped, not just the email, so a later
     * setDigitalReceiptEmail creates a new one with a new random id.
     */
    fun removeDigitalReceiptEmail(salesTransaction: SalesTransaction): Result<SalesTransaction> {
        logger.debug(getCoreLogMessage(salesTransaction.pos.id, salesTransaction.number))
        return salesTransaction
            .copy(digitalReceiptInfo = null)
            .let { updateLockedTransactionAndDB(it) }
            .let { Result.success(it) }
    }


    /**
     * Only the step from BOOKING to PAYMENT runs the BEFORE_PAYMENT and AFTER_BOOKING producers in
     * INIT state and checks additional receipt infos; every other pair, including PAYMENT back to
     * BOOKING or the same state again, just sets the state and stores it.
     */
    suspend fun switchTransactionState(salesTransaction: SalesTransaction, state: TransactionState): Result<SalesTransaction> {
        logger.debug(getCoreLogMessage(salesTransaction.pos.id, salesTransaction.number, *(arrayOf(state.toString()))))

        if (salesTransaction.state == TransactionState.BOOKING && state == TransactionState.PAYMENT) {
            // Execute all Producers which are triggered BEFORE_PAYMENT or AFTER_BOOKING
            val transaction = KoinJavaComponent.inject<ProducerManager>(ProducerManager::class.java, posNext.qualifier).value.checkForProducers(
                salesTransaction = salesTransaction,
                triggers = listOf(
                    Producer.TriggerTime.BEFORE_PAYMENT,
                    Producer.TriggerTime.AFTER_BOOKING
                ),
                state = Producer.ProducerState.INIT,
                false
            ).getOrElse { return Result.failure(it) }

            // A missing additional info returns a failure, and the producers' result is then not
            // stored by this method.
            val newTransaction = transaction.checkAdditionalReceiptInfos().getOrElse {
                return Result.failure(it)
            }
            return Result.success(updateLockedTransactionAndDB(newTransaction.setTransactionState(state)))
        } else {
            return Result.success(updateLockedTransactionAndDB(salesTransaction.setTransactionState(state)))
        }
    }

    /**
     * Fails with MissingInformationException.Basic when an additional info type asks for cashier
     * input for this transaction and the transaction has no info of that type yet. Required and
     * optional types both block; the map carries each type's required flag. Example: X required
     * and Y optional are both requested and X is already present, so the failure lists only Y,
     * with false. With no types configured, the calculation is skipped.
     */
    private suspend fun SalesTransaction.checkAdditionalReceiptInfos(): Result<SalesTransaction> {
        logger.debug(getCoreLogMessage(pos.id, number))
        val cashierInfos = posNext.getAll(AdditionalInfoType)

        val missingPrerequisites: Map<MissingInformationException, Boolean> = if (cashierInfos.isEmpty()) {
            mapOf()
        } else {
            val now = OffsetDateTime.now()
            // The transaction is turned into a calculation result at one shared instant, and every
            // type's request check is evaluated against it.
            val transactionResult = this.toCalculations(posNext).toResult(now)
            cashierInfos
                .filter { it.toCalculations(posNext).cashierInputRequestedBy(now, transactionResult) }
                // Skip the infos that the transaction already holds
                .filter { infoType -> !this.additionalInfos.map { it.type }.contains(infoType.toModelReference()) }
                .associate { MissingInformationException.AdditionalInfo(listOf(Field.ADDITIONAL_INFO), it) to it.required }
        }

        return if (missingPrerequisites.isNotEmpty()) {
            Result.failure(MissingInformationException.Basic(listOf(Field.ADDITIONAL_INFO), missingPrerequisites))
        } else {
            Result.success(this)
        }
    }


    /**
     * The info type is resolved by reference, else NotFoundException. An identical text and type
     * pair is not added twice and is returned without storing; a different text for the same type
     * is appended, so one type can hold several texts.
     */
    fun addAdditionalReceiptInfo(salesTransaction: SalesTransaction, text: String, additionalReceiptInfoType: Reference): Result<SalesTransaction> {
        logger.debug(
            getCoreLogMessage(
                salesTransaction.pos.id,
                salesTransaction.number,
                "text: $text",
                "type: $additionalReceiptInfoType"
            )
        )

        val type = posNext.fromCoreReferenceOrNull(additionalReceiptInfoType, AdditionalInfoType)
            ?: return Result.failure(NotFoundException(MessageKey.ADDITIONAL_INFO_TYPE_NOT_FOUND))
        if(salesTransaction.additionalInfos.contains(AdditionalInfo(text, type.toModelReference())))
            return Result.success(salesTransaction)

        val updatedTransaction = salesTransaction.copy(
            additionalInfos = salesTransaction.additionalInfos + AdditionalInfo(text, type.toModelReference())
        )
        return Result.success(updateLockedTransactionAndDB(updatedTransaction))
    }

    /**
     * The image must pass the signature check before anything else; the new signature replaces any
     * existing one and is stamped with the current time. The nullable result is always filled on
     * success.
     */
    fun setDigitalSignatureOnSalesTransaction(image: Image, transcription: String?, salesTransaction: SalesTransaction): Result<SalesTransaction?> {
        if (!ImageUtils.isImageAValidSignature(image)) return Result.failure(NextException(MessageKey.IMAGE_MALFORMED))
        logger.debug(getCoreLogMessage(salesTransaction.pos.id, salesTransaction.number))

        val transactionToSave = salesTransaction.copy(
            signature = Signature(
                OffsetDateTime.now(),
                image,
                transcription
            ),
        )

        return Result.success(updateLockedTransactionAndDB(transactionToSave))
    }

    /**
     * Clears the signature and stores the transaction through the same path as the other edits.
     */
    fun removeDigitalSignatureOnSalesTransaction(salesTransaction: SalesTransaction): Result<SalesTransaction?> {
        logger.debug(getCoreLogMessage(salesTransaction.pos.id, salesTransaction.number))

        val transactionToSave = salesTransaction.copy(
            signature = null
        )
        return Result.success(updateLockedTransactionAndDB(transactionToSave))
    }

    /**
     * Cache-only update, keyed by the POS id in the transaction's own lock; a transaction without
     * a lock throws NextException.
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
     * Every edit in this class ends here. The database write comes first, so a transaction without
     * a lock is still stored before updateLockedTransaction throws for it.
     */
    fun updateLockedTransactionAndDB(newTransaction: SalesTransaction): SalesTransaction {
        SalesTransactionDao.upsert(newTransaction, posNext.coreDatabase)
        updateLockedTransaction(newTransaction)
        return newTransaction
    }

    /**
     * Works on the current transaction, starting one if needed, and copies only the organizational
     * unit and its price group from pos; totals are stored as they are.
     */
    suspend fun updateCurrentTransactionDataFromPos(pos: Pos, cashierId: UUID?): Result<SalesTransaction> {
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

    /**
     * Opens [salesTransaction] on POS [posId] in place of the POS's current transaction, as the
     * websocket actions call it.
     */
    suspend fun openSalesTransaction(
        posId: UUID,
        cashierId: UUID?,
        salesTransaction: SalesTransaction,
        orderNumber: String? = null,
    ): Result<SalesTransaction> = openSalesTransaction(currentTransaction(posId, cashierId), salesTransaction, orderNumber)

    /**
     * With an orderNumber, the transaction is resolved from the database by that number and
     * salesTransaction supplies only its pos id for the lock check; without one, salesTransaction
     * itself is opened unless it is already locked on the current POS. Every lock the current POS
     * holds is released, the found transaction is locked on it, gets the current cashier and is
     * stored. Not found, or a lock refused because another POS holds it, both end as
     * SALES_TRANSACTION_NOT_FOUND.
     */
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
            // Only cached locked transactions are checked; one locked on a POS other than
            // salesTransaction's is refused.
            findLockedTransactionByOrderNumber(orderNumber)?.let {
                if (it.salesTransactionLock?.lockedPosId != salesTransaction.pos.id)
                    return Result.failure(NextException(MessageKey.SALES_TRANSACTION_ALREADY_LOCKED))
            }

            SalesTransactionDao.resolveByOrderNumber(orderNumber, posNext.coreDatabase)
        } else {
            if (salesTransaction.salesTransactionLock?.lockedPosId == currentSalesTransaction.pos.id)
                // Opening a transaction that the current POS already holds is refused with
                // SALES_TRANSACTION_ALREADY_LOCKED.
                return Result.failure(NextException(MessageKey.SALES_TRANSACTION_ALREADY_LOCKED))
            salesTransaction
        }

        // The cashier comes from the current transaction and is read from master data; setCashier
        // receives null when there is none or it is not found.
        val cashier = currentSalesTransaction.cashier?.id?.let {
            CashierDao.findOneById(it, posNext.masterDataDatabase)?.let { Cashier.fromApiv3(it, posNext) }
        }

        return foundSalesTransaction?.let {
            // Release every transaction this POS still holds before locking the requested one
            SalesTransactionDao.getAllLockedForPos(currentSalesTransaction.pos.id, posNext.coreDatabase).forEach { lockedTransaction ->
                editTransactionLock(currentSalesTransaction.pos.id, lockedTransaction, false)
            }
            // Results of the unlocks in the loop are ignored; a failed lock becomes null through
            // getOrNull and so ends as not found.
            editTransactionLock(
                currentSalesTransaction.pos.id,
                it,
                true
            )
        }?.getOrNull()?.setCashier(cashier)?.let { Result.success(updateLockedTransactionAndDB(it)) }
            ?: Result.failure(NextException(MessageKey.SALES_TRANSACTION_NOT_FOUND))
    }


    /**
     * Any string is accepted; nothing here checks whether another transaction carries the same
     * order number, and lookups by order number take the first match.
     */
    fun setOrderNumberOnTransaction(orderNumber: String, salesTransaction: SalesTransaction): Result<SalesTransaction> {
        logger.debug(getCoreLogMessage(salesTransaction.pos.id, salesTransaction.number, "orderNumber: $orderNumber"))
        val transactionToSave = salesTransaction.copy(
            orderNumber = orderNumber,
        )
        return Result.success(updateLockedTransactionAndDB(transactionToSave))
    }

    fun removeOrderNumberFromTransaction(salesTransaction: SalesTransaction): Result<SalesTransaction> {
        logger.debug(getCoreLogMessage(salesTransaction.pos.id, salesTransaction.number))
        val transactionToSave = salesTransaction.copy(
            orderNumber = null,
        )
        return Result.success(updateLockedTransactionAndDB(transactionToSave))
    }

    /**
     * A null reference resets the zone to the organizational unit's; an unresolvable one fails,
     * and a resolved zone without id throws. Totals are recalculated for the new zone before
     * storing.
     */
    suspend fun switchEconomicZone(
        salesTransaction: SalesTransaction,
        economicZoneReference: Reference?
    ): Result<SalesTransaction> {
        logger.debug(getCoreLogMessage(salesTransaction.pos.id, salesTransaction.number, "economicZone: $economicZoneReference"))
        val newEconomicZone = economicZoneReference?.let { inputEconomicZoneData ->
            posNext.resolveByCoreReferenceOrNull(inputEconomicZoneData, EconomicZoneDao) ?: return Result.failure(
                NextException(
                    MessageKey.ECONOMIC_ZONE_NOT_FOUND,
                ),
            )
        }?.let {
            ModelReference(
                id = it.id ?: throw NextException(
                    "No value was present for type ${UUID::class.simpleName}.",
                    MessageKey.GENERAL_ERROR,
                ),
                number = it.number ?: "",
                name = it.name ?: "",
            )
        } ?: run {
            salesTransaction.organizationalUnit.economicZone
        }
        val transactionToSave = salesTransaction.copy(
            economicZone = newEconomicZone,
        ).recalculateTotals(posNext)
        return Result.success(updateLockedTransactionAndDB(transactionToSave))
    }

    /**
     * Rounds the gross total down by adding an absolute receipt discount for the difference,
     * cutting digits from the position of the first '5' in rounding. A rounding without a '5',
     * such as 10 or 0.10, returns the transaction unchanged and unstored.
     */
    suspend fun roundTransactionTotalDown(
        salesTransaction: SalesTransaction,
        rounding: BigDecimal,
        discountMessage: String,
    ): Result<SalesTransaction> {
        logger.debug(getCoreLogMessage(salesTransaction.pos.id, salesTransaction.number))
        // Position of the '5' in the rounding: positive in the integer part, zero or negative in the fraction
        val roundingIndex = if (rounding > BigDecimal.ONE) {
            // Example: rounding 5 gives "5" with '5' at 0 and length 1, index 1; rounding 50 gives
            // "50" with '5' at 0 and length 2, index 2.
            val roundingInDigits = rounding.toInt().toString()
            if (roundingInDigits.contains("5")) {
                roundingInDigits.length - roundingInDigits.indexOfFirst { it == '5' }
            } else {
                null
            }
        } else {
            // A rounding without a '.', as BigDecimal.ONE prints "1", has an empty fraction part,
            // so no '5' and the transaction comes back unchanged.
            val roundingInDecimal = rounding.toString().split(".").getOrElse(1) { "" }
            // Example: 0.05 splits to fraction "05" with '5' at 1, index -1; 0.5 gives fraction
            // "5", index 0.
            if (roundingInDecimal.contains("5")) {
                -roundingInDecimal.indexOfFirst { it == '5' }
            } else {
                null
            }
        } ?: return Result.success(salesTransaction)
        // The gross total's string must contain a '.', because its fraction part is read with
        // split(".")[1] on both branches.
        val totalAmountString = salesTransaction.total.gross.toString()
        val roundedTotalString = mutableListOf<Char>()
        // Fraction case: the integer part is kept, and a fraction digit survives only while -index
        // > roundingIndex. Example: total 12.37, rounding 0.05, index -1: the 3 at 0 is kept, the
        // 7 at 1 becomes 0, giving 12.30. Index 0 zeroes every fraction digit, so 12.37 becomes
        // 12.00.
        if (roundingIndex <= 0) {
            totalAmountString.split(".")[0].forEach {
                roundedTotalString.add(it)
            }
            roundedTotalString.add('.')
            totalAmountString.split(".")[1].forEachIndexed { index, c ->
                if (-index > roundingIndex) {
                    roundedTotalString.add(c)
                } else {
                    roundedTotalString.add('0')
                }
            }
        } else {
            // Integer case: a digit survives only while its distance from the end exceeds
            // roundingIndex; the rest and the whole fraction become 0. Example: total 123.45 with
            // rounding 5, index 1, gives 120.00; with rounding 50, index 2, gives 100.00.
            totalAmountString.split(".")[0].forEachIndexed { index, c ->
                if (totalAmountString.split(".")[0].length - index > roundingIndex) {
                    roundedTotalString.add(c)
                } else {
                    roundedTotalString.add('0')
                }
            }
            roundedTotalString.add('.')
            totalAmountString.split(".")[1].forEach {
                roundedTotalString.add('0')
            }
        }
        // Example: 12.37 minus 12.30 gives 0.07 as the discount operand.
        val difference = BigDecimal(totalAmountString).subtract(BigDecimal(roundedTotalString.joinToString("")))
        // Each call appends a new absolute receipt discount labelled with discountMessage at level
        // 10 on discountable sales only; earlier rounding discounts stay on the transaction.
        val discountToAdd = ManualDiscount(
            discountType = ManualDiscount.DiscountType.ABSOLUTE,
            discountableSales = ManualDiscount.DiscountableSales.ONLY_DISCOUNTABLES,
            operand = difference,
            level = 10,
            label = discountMessage,
            receiptDiscount = true,
        )
        val transactionToSave = salesTransaction.copy(
            manualDiscounts = salesTransaction.manualDiscounts + discountToAdd,
        ).recalculateTotals(posNext)
        return Result.success(
            updateLockedTransactionAndDB(transactionToSave),
        )
    }


    /**
     * Null arguments keep the current values; a given list or map replaces the old one entirely,
     * so an empty one clears it. The edited transaction is recalculated and stored.
     */
    suspend fun editSalesTransaction(
        salesTransaction: SalesTransaction,
        infoTexts: List<InfoText>? = null,
        externalReferences: Map<String, String>? = null,
        temporaryExternalReferences: Map<String, String>? = null,
        manualDiscounts: List<ManualDiscount>? = null,
        excludedPromotionReferences: List<Reference>? = null
    ): Result<SalesTransaction> {
        logger.debug(
            getCoreLogMessage(
                salesTransaction.pos.id,
                salesTransaction.number
            )
        )

        // Info text images are validated before anything changes.
        if (!with(ImageUtils) { infoTexts.areAllInfoTextImagesValid() }) {
            return Result.failure(NextException(MessageKey.IMAGE_MALFORMED))
        }

        // New manual discounts replace the ones on the individual sales
        val newSales = salesTransaction.sales.map { saleBundle ->
            manualDiscounts?.let {
                // Applies only when manualDiscounts is not null, even when it is empty; the main
                // sale and every additional sale lose their manual discounts.
                saleBundle.copy(
                    sale = saleBundle.sale.removeManualDiscounts(),
                    additionalSales = saleBundle.additionalSales.map { additionalSale ->
                        additionalSale.removeManualDiscounts()
                    }
                )
            } ?: saleBundle
        }

        // Excluded promotion references that do not resolve are dropped without error; a resolved
        // promotion without id throws.
        val editedTransaction = salesTransaction.copy(
            sales = newSales,
            infoTexts = infoTexts ?: salesTransaction.infoTexts,
            externalReferences = externalReferences ?: salesTransaction.externalReferences,
            temporaryExternalReferences = temporaryExternalReferences
                ?: salesTransaction.temporaryExternalReferences,
            manualDiscounts = manualDiscounts ?: salesTransaction.manualDiscounts,
            excludedPromotions = excludedPromotionReferences?.mapNotNull { reference ->
                posNext.resolveByCoreReferenceOrNull<Promotion>(reference, PromotionDao)?.let { promotion ->
                    ModelReference(
                        id = promotion.id ?: throw NextException(
                            "No value was present for type ${UUID::class.simpleName}.",
                            MessageKey.GENERAL_ERROR
                        ),
                        number = promotion.number.orEmpty(),
                        name = promotion.name.orEmpty()
                    )
                }
            } ?: salesTransaction.excludedPromotions
        ).recalculateTotals(posNext)

        return Result.success(updateLockedTransactionAndDB(editedTransaction))
    }

    /**
     * Looks up a finished transaction by receipt number, taking only the first match from the
     * chosen source.
     */
    suspend fun findFinishedTransaction(
        transactionNumber: String,
        transactionSource: TransactionSource
    ): Result<SalesTransaction> = when (transactionSource) {
        TransactionSource.BACKOFFICE -> {
            try {
                // Backoffice: the cloud receipts API is asked for page 1 with size 1; any
                // exception is logged and returned as a failure.
                val transaction = posNext.cloudApiClient.receipts.getReceipts {
                    number = transactionNumber
                    page = 1
                    size = 1
                }?.results?.firstOrNull()

                if (transaction != null) {
                    Result.success(SalesTransaction.fromApiv3(transaction, posNext))
                } else {
                    Result.failure(NextException(MessageKey.SALES_TRANSACTION_NOT_FOUND))
                }
            } catch (e: Exception) {
                logger.warn("error while fetching transactions from backoffice", e)
                Result.failure(e)
            }
        }

        TransactionSource.LOCAL -> {
            // Local: the archive written by finalizeTransaction is paged with length 1 in
            // ascending order; database errors here are not caught.
            val sales = SalesTransactionArchiveDao.page(
                page = 1,
                length = 1,
                filterNumber = transactionNumber,
                sortOrder = SortOrder.ASC,
                dbCore = posNext.coreDatabase
            )
            val transaction = sales.results.firstOrNull()

            if (transaction != null) {
                Result.success(transaction)
            } else {
                Result.failure(NextException(MessageKey.SALES_TRANSACTION_NOT_FOUND))
            }
        }
    }

    override fun posCacheInvalidate(posId: UUID) {
        super.posCacheInvalidate(posId)
    }

    /**
     * Selects where findFinishedTransaction searches: the cloud receipts API or the local archive.
     */
    enum class TransactionSource {
        BACKOFFICE,
        LOCAL
    }


}
