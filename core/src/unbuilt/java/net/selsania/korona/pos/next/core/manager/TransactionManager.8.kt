package net.selsania.korona.pos.next.core.manager

import cloud.apiv3.model.WithRevision
import com.sksamuel.aedile.core.Cache
import java.util.UUID
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.DigitalReceiptInfo
import net.selsania.korona.pos.next.core.data.models.cashier.Cashier
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.data.store.dao.core.SalesTransactionDao
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.utils.PosCache
import net.selsania.korona.pos.next.core.utils.PrintNextRendererHelper
import net.selsania.korona.pos.next.core.utils.extensions.whenContains
import net.selsania.korona.pos.next.core.utils.getCoreLogMessage
import net.selsania.korona.pos.next.model.core.MessageKey
import net.selsania.korona.pos.next.print.next.models.general.Receipt
import net.selsania.korona.pos.next.print.next.models.receipt.ReceiptType
import org.koin.java.KoinJavaComponent
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class TransactionManager(
    posNext: PosNext
) : PosNextManager(posNext), PosCache<SalesTransaction> {
    private val logger: Logger = LoggerFactory.getLogger(TransactionManager::class.java)

    /**
     * parks a transaction
     * @param salesTransaction the salesTransaction that should be parked
     * @return the [Result] of the newly created and started [SalesTransaction]
     */
    suspend fun parkTransaction( salesTransaction: SalesTransaction): Result<SalesTransaction> {
        logger.debug(salesTransaction.pos.id.getCoreLogMessage(salesTransaction.number))

        // can only park non-empty transactions
        if (salesTransaction.isEmpty())
            // Fails before any state change or unlock, so an empty transaction stays as it was.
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

        // Returns a fresh transaction for the same pos and cashier. The parked one stays in the
        // database in BOOKING state and is no longer locked.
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
        // A transaction already locked for the pos wins, and cashierId is then ignored.
        val transaction = findLockedTransactionById(posId)

        if (transaction != null)
            return transaction

        // With a cashier, that cashier's free transaction is preferred and any free one of the pos
        // is the fallback. Without a cashier, any free one of the pos is taken.
        val freeTransaction = cashierId
            ?.let {
                SalesTransactionDao.getFreeForPosAndCashier(posId, cashierId, posNext.coreDatabase)
                    ?: SalesTransactionDao.getFreeForPos(posId, posNext.coreDatabase)
            }
            ?: run {
                SalesTransactionDao.getFreeForPos(posId, posNext.coreDatabase)
            }

        if (freeTransaction != null) {
            // If cashierId is null or no cashier comes back, the copy below sets the cashier
            // reference to null and drops any earlier one.
            val cashier = cashierId?.let { notNullId ->
                posNext.whenContains(cloud.apiv3.model.Cashier::class) {
                    Cashier.dao.getById(notNullId, posNext.masterDataDatabase)
                }
            }?.let { Cashier.apiConverter(it, posNext, false) }
            // A failed lock throws here instead of returning a failure.
            return editTransactionLock(
                posId = posId,
                salesTransaction = freeTransaction.copy(
                    cashier = cashier?.toModelReference()
                ),
                lock = true
            ).getOrThrow()
        }

        logger.info("No open transaction for $posId: starting a new one")

        // Unlike the free-transaction path, an unknown cashier id throws here. A database hit is
        // stored in the cache for later lookups.
        val cashier = cashierId?.let { id ->
            // look up the cashier in the cache first, then in the master data
            val cache = posNext.objectsToCache[cloud.apiv3.model.Cashier::class] as Cache<UUID, WithRevision>?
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

        deviceManager.printAsync(
            posId,
            salesTransaction.toPrintObject(emptyMap(), posNext).copy(receiptType = receiptType),
            false
        ) {
            // Runs in the callback of the main receipt print. Only MERCHANT_RECEIPT and BOTH add
            // the terminal slips. NONE and CUSTOMER_RECEIPT print nothing more here.
            if (
                paymentTerminalReceiptPrintMode == PaymentTerminalReceiptPrintMode.MERCHANT_RECEIPT ||
                paymentTerminalReceiptPrintMode == PaymentTerminalReceiptPrintMode.BOTH
            ) {
                // Gathers the payment terminal print objects of every payment into one
                // special-print receipt.
                val terminalReceipt = buildList {
                    addAll(salesTransaction.payments.flatMap {
                        it.masterPrintObjects(salesTransaction.pos.id, it)
                    })
                }.toMutableList()

                KoinJavaComponent.inject<DeviceManager>(DeviceManager::class.java, posNext.qualifier).value.printAsync(
                    salesTransaction.pos.id,
                    Receipt(
                        header = emptyList(),
                        transactions = null,
                        footer = null,
                        qrCode = null,
                        dayClosing = null,
                        goods = null,
                        transactionData = null,
                        specialPrintData = terminalReceipt,
                        number = null,
                        customer = null,
                        participantId = null
                    ),
                    false
                ) { }
            }
        }

        // Success only means the prints were queued. The outcome of printAsync is not awaited.
        return Result.success(Unit)
    }

    /**
     * renders the receipt of the given transaction, with the given receipt type if there is one
     */
    fun printPreviewSalesTransaction(
        salesTransaction: SalesTransaction,
        receiptType: ReceiptType?
    ): ByteArray = PrintNextRendererHelper.renderByteArray(
        renderer = posNext,
        printObject = salesTransaction.toPrintObject(emptyMap(), posNext).run {
            // A null receiptType keeps the type the print object already has.
            receiptType?.let { copy(receiptType = it) } ?: this
        }
    )

    fun setDigitalReceiptEmail(email: String, salesTransaction: SalesTransaction): Result<SalesTransaction> {
        logger.debug(salesTransaction.pos.id.getCoreLogMessage(salesTransaction.number, "email: $email"))

        // An existing requestId is kept when only the email changes. A new random one is made only
        // when no digital receipt info exists yet.
        val digitalReceiptInfo = salesTransaction.digitalReceiptInfo?.copy(email = email) ?: DigitalReceiptInfo(
            email = email,
            requestId = UUID.randomUUID()
        )

        // Saves to the database and the locked-transaction copy, so later reads of the pos see the
        // email.
        return Result.success(
            updateLockedTransactionAndDB(salesTransaction.copy(digitalReceiptInfo = digitalReceiptInfo))
        )
    }

    /**
     * Sales Transaction Payment Terminal specific printing mode
     */
    enum class PaymentTerminalReceiptPrintMode {
        NONE,
        CUSTOMER_RECEIPT,
        MERCHANT_RECEIPT,
        BOTH
    }

}
