package net.selsania.korona.pos.next.core.manager

import cloud.apiv3.model.TicketDefinition
import cloud.apiv3.model.WithRevision
import cloud.apiv3.store.dao.TicketDefinitionDao
import com.sksamuel.aedile.core.Cache
import java.time.OffsetDateTime
import java.util.UUID
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.AccountTransactionContext
import net.selsania.korona.pos.next.core.data.models.None
import net.selsania.korona.pos.next.core.data.models.Producer
import net.selsania.korona.pos.next.core.data.models.Producer.Method.EXTERNAL_SYSTEM_CALL
import net.selsania.korona.pos.next.core.data.models.Producer.Method.EXTERNAL_SYSTEM_CALL_WITH_FEEDBACK
import net.selsania.korona.pos.next.core.data.models.Producer.Method.KORONA_PREPAID
import net.selsania.korona.pos.next.core.data.models.Producer.Method.KORONA_PREPAID_PRINT
import net.selsania.korona.pos.next.core.data.models.Producer.Method.PRINT
import net.selsania.korona.pos.next.core.data.models.Producer.ProducerFailure
import net.selsania.korona.pos.next.core.data.models.Producer.ProducerState
import net.selsania.korona.pos.next.core.data.models.Producer.ProducerState.CREATED
import net.selsania.korona.pos.next.core.data.models.Producer.ProducerState.DESTROYED
import net.selsania.korona.pos.next.core.data.models.Producer.ProducerState.INIT
import net.selsania.korona.pos.next.core.data.models.Producer.TriggerTime
import net.selsania.korona.pos.next.core.data.models.ProducerContext
import net.selsania.korona.pos.next.core.data.models.SaleContext
import net.selsania.korona.pos.next.core.data.models.VoucherTransactionContext
import net.selsania.korona.pos.next.core.data.models.account.AccountTransaction
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.data.models.listener.ExternalSystemCallListener
import net.selsania.korona.pos.next.core.data.models.getProducer
import net.selsania.korona.pos.next.core.data.models.sale.Sale
import net.selsania.korona.pos.next.core.data.models.sale.SaleBundle
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.data.models.voucher.VoucherTransaction
import net.selsania.korona.pos.next.core.exceptions.IncompleteTransactionOperationException
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.utils.getCoreLogMessage
import net.selsania.korona.pos.next.model.core.MessageKey
import net.selsania.korona.pos.next.print.next.models.general.Ticket
import net.selsania.korona.pos.next.print.next.utils.format.formatDateTimeForPrinter
import org.koin.java.KoinJavaComponent.inject
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Runs a sale's, voucher transaction's or account transaction's producer and moves its state
 * forward: INIT to CREATED to DESTROYED, where DESTROYED stays as it is.
 */
class ProducerManager(
    posNext: PosNext,
    override val activePosProfileListener: ActivePosProfileListener?,
    private val externalSystemCallListener: ExternalSystemCallListener?,
) : PosNextManager(posNext, null) {

    private val logger: Logger = LoggerFactory.getLogger(ProducerManager::class.java)

    /**
     * Handles producers and returns the given value updated with the producer data.
     *
     * @param salesTransaction The sales transaction, the value belongs to.
     * @param producerContext The item, holding a producer object.
     * @return The given item updated with the producer data, the item with its old state or an error.
     */
    suspend fun handleProducer(
        salesTransaction: SalesTransaction,
        producerContext: ProducerContext,
    ): Result<ProducerContext> {
        // Get the current producer.
        val producer = producerContext.getProducer()

        // Increase the state value and thus determine the new state.
        val newState = when (producer.state) { // If the current state is INIT, the new state will be CREATED. The new state will be DESTROYED, if the current state is CREATED.
            INIT -> ProducerState.CREATED
            CREATED -> ProducerState.DESTROYED
            DESTROYED -> producer.state // keep state
        }

        logger.debug(
            getCoreLogMessage(
                salesTransaction.pos.id,
                salesTransaction.number,
                "producer: ${producer.id}",
                "method: ${producer.method}",
            )
        )

        // The item with the producer in its new state and without a failure.
        val newProducer = producer.producerState(newState).producerFailure(null)
        // The context is rebuilt with the advanced producer and its failure cleared. It keeps the
        // same subtype as the input, which is what the casts in checkForProducers rely on.
        val producedLval = when (val lv = producerContext) {
            is None -> lv.copy(producer = newProducer)
            is SaleContext -> lv.copy(sale = lv.sale.copy(producer = newProducer))
            is VoucherTransactionContext -> lv.copy(voucherTransaction = lv.voucherTransaction.copy(producer = newProducer))
            is AccountTransactionContext -> lv.copy(accountTransaction = lv.accountTransaction.copy(producer = newProducer))
        }

        // Both outcomes are successes. producedResult commits the new state. notProducedResult
        // hands back the untouched context, so the producer keeps its state and failure and can
        // run again later.
        val producedResult = Result.success(producedLval)
        val notProducedResult = Result.success(producerContext)

        when (producer.method) {
            Producer.Method.TICKET_VALIDATE_PRINT, Producer.Method.TICKET_VALIDATE,
            Producer.Method.TICKET_ACTIVATE_PRINT, Producer.Method.TICKET_ACTIVATE -> {
                // Check, if the value is a sale, because this operation only works for them.
                if (producerContext !is SaleContext) return notProducedResult

                // Resolve ticketDefinition
                val ticketDefinition = resolveTicketDefinition(producerContext.sale)

                // Check, if the sale references a ticketDefinition.
                // If not, there are no tickets to handle.
                if (ticketDefinition == null) {
                    // A sale with no ticket definition has nothing to create or lock, so the
                    // producer still counts as done and advances.
                    return producedResult
                }
                // Create or lock the tickets, depending on the state of the producer.
                val serialNumbers = when (producer.state) {
                    // In the INIT state, we want to create the ticketNumbers.
                    // Without creating the ticketNumbers, printing the ticket won't be possible.
                    INIT -> {
                        val entryManager: EntryManager by inject(
                            EntryManager::class.java, posNext.qualifier
                        )
                        // Only the VALIDATE variants create the tickets already activated. The
                        // ACTIVATE variants pass false.
                        val activate = producerContext.sale.producer?.method.let { it == Producer.Method.TICKET_VALIDATE_PRINT || it == Producer.Method.TICKET_VALIDATE }
                        // A failure here is returned before anything is printed or stored, so the
                        // producer stays in INIT.
                        entryManager.createTickets(
                            ticketDefinition,
                            salesTransaction.number,
                            producerContext.sale.productReference.number,
                            producerContext.sale.total.gross,
                            producerContext.sale.quantity,
                            activate,
                        ).let { createTicketsResult ->
                            createTicketsResult.getOrElse { exception ->
                                return Result.failure(exception)
                            }
                        }
                    }

                    // In the CREATED state, we want to lock the ticketNumbers.
                    CREATED -> {
                        val entryManager: EntryManager by inject(
                            EntryManager::class.java, posNext.qualifier
                        )
                        // Locks the serial numbers stored on the sale by the earlier INIT run.
                        // Success moves the producer from CREATED to DESTROYED.
                        val lockedResult = entryManager.lockTickets(producerContext.sale.serialNumbers.toList())
                        lockedResult.exceptionOrNull()?.let { exception -> return Result.failure(exception) }
                        return producedResult
                    }

                    // In any other state, we don't want to update the producer.
                    DESTROYED -> return notProducedResult
                }

                // Iterate over all printer and print the ticketNumber.

                if (producerContext.sale.producer?.method.let { it == Producer.Method.TICKET_VALIDATE_PRINT || it == Producer.Method.TICKET_ACTIVATE_PRINT }) {
                    val deviceManager: DeviceManager by inject(
                        DeviceManager::class.java, posNext.qualifier
                    )

                    // Each matching printer gets one ticket per serial number. For example, 2
                    // printers and 3 serial numbers give 6 prints.
                    deviceManager.findPrintersForProducer(salesTransaction.pos.id, producer).forEach { device ->
                        serialNumbers.forEach { serialNumber ->
                            // Print a ticket
                            device.printProducer(
                                Ticket(
                                    customer = salesTransaction.customer?.toPrinter(posNext),
                                    date = OffsetDateTime.now().formatDateTimeForPrinter(posNext.locale),
                                    validityTo = ticketDefinition.validityPeriodTotal?.to?.formatDateTimeForPrinter(posNext.locale),
                                    validityFrom = ticketDefinition.validityPeriodTotal?.from?.formatDateTimeForPrinter(posNext.locale),
                                    ticketNumber = serialNumber,
                                    sale = producerContext.sale.toPrinter(posNext)
                                ), producerContext
                            )
                        }
                    }
                }

                // State is set to CREATED explicitly instead of using producedLval. New serial
                // numbers are merged into the existing ones as a set, so a number already on the
                // sale is not added twice.
                return Result.success(
                    producerContext.copy(
                        sale = producerContext.sale.copy(
                            producer = producer.producerState(CREATED).producerFailure(null),
                            serialNumbers = (producerContext.sale.serialNumbers + serialNumbers).toSet()
                        )
                    )
                )
            }

            // Prints the whole sales transaction on every printer linked to this producer, then
            // falls through to producedResult.
            PRINT -> {
                val deviceManager: DeviceManager by inject(
                    DeviceManager::class.java, posNext.qualifier
                )

                deviceManager.findPrintersForProducer(salesTransaction.pos.id, producer).forEach { device ->
                    device.printProducer(
                        salesTransaction.toPrintObject(
                            additionalParameters = emptyMap(),
                            posNext = posNext
                        ), producerContext
                    )
                }
            }

            // Nothing is executed, but the producer still advances through producedResult at the
            // end.
            KORONA_PREPAID, KORONA_PREPAID_PRINT -> {}

            Producer.Method.PRINT_MERGED -> {} // Nothing to do here

            // Outside a sale, or in any state other than INIT, nothing is printed, yet the
            // producer still advances.
            Producer.Method.TICKET_PRINT -> {
                // Check, if the value is a sale, because this operation only works for them.
                if (producerContext !is SaleContext || producer.state != INIT) return producedResult

                // Resolve ticketDefinition
                val ticketDefinition = resolveTicketDefinition(producerContext.sale)

                (0 until producerContext.sale.quantity.toInt()).forEach { _ ->
                    val deviceManager: DeviceManager by inject(DeviceManager::class.java, posNext.qualifier)
                    // One ticket without a number is printed per unit of quantity on each printer.
                    // The quantity is cut to an integer, so 2.5 prints twice, and 0 or less prints
                    // nothing while the state still advances. A missing ticket definition only
                    // leaves the validity dates empty.
                    deviceManager.findPrintersForProducer(salesTransaction.pos.id, producer).forEach { device ->
                        device.printProducer(
                            Ticket(
                                customer = salesTransaction.customer?.toPrinter(posNext),
                                date = OffsetDateTime.now().formatDateTimeForPrinter(posNext.locale),
                                validityTo = ticketDefinition?.validityPeriodTotal?.to?.formatDateTimeForPrinter(posNext.locale),
                                validityFrom = ticketDefinition?.validityPeriodTotal?.from?.formatDateTimeForPrinter(posNext.locale),
                                ticketNumber = null,
                                sale = producerContext.sale.toPrinter(posNext)
                            ), producerContext
                        )
                    }
                }
            }

            // Unless the trigger is MANUAL_ONLY, the call only runs when at least one device is
            // configured for the producer. Otherwise the producer stays unchanged.
            EXTERNAL_SYSTEM_CALL, EXTERNAL_SYSTEM_CALL_WITH_FEEDBACK -> {
                if (producer.triggerTime != Producer.TriggerTime.MANUAL_ONLY) {
                    val deviceManager: DeviceManager by inject(DeviceManager::class.java, posNext.qualifier)
                    deviceManager.findPrintersForProducer(salesTransaction.pos.id, producer).ifEmpty { return notProducedResult }
                }

                // Only SystemCall producers carry a call. Any other producer, or a missing
                // listener, leaves the state as it is.
                if (producer !is Producer.SystemCall) return notProducedResult
                // Feedback is requested only for EXTERNAL_SYSTEM_CALL_WITH_FEEDBACK.
                val result = externalSystemCallListener?.notifyNewCalls(
                    listOf(producer.externalSystemCall.feedback(producer.method == EXTERNAL_SYSTEM_CALL_WITH_FEEDBACK)), salesTransaction.pos.id, salesTransaction
                ) ?: return notProducedResult
                // Results are keyed by call id. A missing entry is treated like a call that did
                // not run and leaves the producer unchanged.
                val callResult = result[producer.externalSystemCall.id]
                if (callResult?.isSuccess == true) return producedResult
                else if (callResult?.isFailure == true) return Result.failure(callResult.exceptionOrNull() as Throwable)
                return notProducedResult
            }

            // This branch uses the voucher transaction's own producer, and a missing one throws
            // instead of returning a failed Result.
            Producer.Method.VOUCHER_PRINT -> {
                // Check, if the value is a voucher transaction, because this operation only works for them.
                if (producerContext !is VoucherTransactionContext) return notProducedResult

                // Each header and footer line gets a trailing newline, and the lines are joined
                // with no separator. For example, lines "A" and "B" become "A\nB\n".
                val deviceManager: DeviceManager by inject(DeviceManager::class.java, posNext.qualifier)
                val voucherProducer = producerContext.voucherTransaction.producer
                    ?: throw NextException("No value was present for type ${Producer::class.simpleName}.", MessageKey.GENERAL_ERROR)
                deviceManager.findPrintersForProducer(salesTransaction.pos.id, voucherProducer).forEach { device ->
                    device.printProducer(
                        producerContext.voucherTransaction.toPrintObject(
                            additionalParameters = mapOf(
                                "headerText" to salesTransaction.pos.printHeaderLines.values.joinToString("") { "$it\n" },
                                "footerText" to salesTransaction.pos.printFooterLines.values.joinToString("") { "$it\n" },
                            ), posNext
                        ), producerContext
                    )
                }
                return producedResult
            }
        }
        // Methods that reach this point advance the state even when no printer matched.
        return producedResult
    }

    /**
     * Iterates over the sales, the voucher transactions and the account transactions of the given sales transaction.
     * Checks if the producers of the objects are in the defined state and of one of the defined triggers and
     * executes the operation, defined in the producer for the item.
     *
     * @param salesTransaction The transaction, to check and update
     * @param triggers List of triggers, which have to be fulfilled
     * @param state State, the producer has to be in
     * @param continueOnFailure If there is a failure when executing the operation (e.g. print a ticket), this parameter decides, if the updated transaction is returned as success or as failure
     * @param saveInDB If the result should be saved in the database
     * @param saleBundleIds List of sale bundles to perform the checks on
     * @param accountTransactionIds List of account transactions to perform the checks on
     * @param voucherTransactionIds List of voucher transactions to perform the checks on
     * @return The given transaction updated with the new data for producers or a failure holding the updated transaction.
     */
    suspend fun checkForProducers(
        salesTransaction: SalesTransaction,
        triggers: List<TriggerTime>,
        state: ProducerState,
        continueOnFailure: Boolean,
        saveInDB: Boolean = true,
        saleBundleIds: List<UUID>? = null,
        accountTransactionIds: List<UUID>? = null,
        voucherTransactionIds: List<UUID>? = null,
    ): Result<SalesTransaction> {
        // Collects every failure so all items are still processed. The transaction is returned, or
        // saved, even when some producers failed.
        val resultList = mutableListOf<Throwable>()

        // Function to check the trigger time of a producer, its state and return the updated sale.
        // If the execution of the producer failed somehow, we update the failure message of the producer and not the state of the producer.
        suspend fun Sale.ifTriggered() = if (shouldTriggerSale(this, triggers, state)) {
            // A failed producer keeps its state and only records the failure, so the same state
            // and trigger will pick it up again. An exception thrown by handleProducer, such as a
            // missing ticket definition, is not caught here.
            handleProducer(salesTransaction, SaleContext(this)).fold(
                onSuccess = { (it as SaleContext).sale },
                onFailure = {
                    resultList.add(element = it)
                    copy(producer = producer?.updateFailure(it))
                }
            )
        } else this

        // Function to check the trigger time of a producer, its state and return the updated voucher transaction.
        // If the execution of the producer failed somehow, we update the failure message of the producer and not the state of the producer.
        suspend fun VoucherTransaction.ifTriggered() = if (shouldTriggerVoucher(this, voucherTransactionIds, triggers, state)) {
            handleProducer(salesTransaction, VoucherTransactionContext(this)).fold(
                onSuccess = { (it as VoucherTransactionContext).voucherTransaction },
                onFailure = {
                    resultList.add(element = it)
                    copy(producer = producer?.updateFailure(it))
                }
            )
        } else this

        // Function to check the trigger time of a producer, its state and return the updated account transaction.
        // If the execution of the producer failed somehow, we update the failure message of the producer and not the state of the producer.
        suspend fun AccountTransaction.ifTriggered() = if (shouldTriggerAccount(this, accountTransactionIds, triggers, state)) {
            handleProducer(salesTransaction, AccountTransactionContext(this)).fold(
                onSuccess = { (it as AccountTransactionContext).accountTransaction },
                onFailure = {
                    resultList.add(element = it)
                    copy(producer = producer?.updateFailure(it))
                }
            )
        } else this

        // Use the function defined above to update all sales.
        val newSales = ArrayList<SaleBundle>()
        // Bundles outside saleBundleIds are copied unchanged. Inside a bundle, the main sale and
        // each additional sale are checked on their own.
        salesTransaction.sales.forEach { saleBundle ->
            if (!shouldTriggerBundle(saleBundle, saleBundleIds)) newSales.add(saleBundle)
            else newSales.add(
                saleBundle.copy(
                    sale = saleBundle.sale.ifTriggered(),
                    additionalSales = saleBundle.additionalSales.map { it.ifTriggered() },
                )
            )
        }

        // Use the functions defined above to update voucher transactions.
        val newVoucherTransactions = ArrayList<VoucherTransaction>()
        // Items are handled in order: sales first, then voucher transactions, then account
        // transactions.
        salesTransaction.voucherTransactions.forEach { voucherTransaction ->
            newVoucherTransactions.add(voucherTransaction.ifTriggered())
        }

        // Use the functions defined above to update account transactions.
        val newAccountTransactions = ArrayList<AccountTransaction>()
        salesTransaction.accountTransactions.forEach { accountTransaction ->
            newAccountTransactions.add(accountTransaction.ifTriggered())
        }

        // Update the sales transaction with the sales, voucher transactions and account transactions from the above to get the return value
        val newTransaction = salesTransaction.copy(sales = newSales, voucherTransactions = newVoucherTransactions, accountTransactions = newAccountTransactions)

        // Save the changes in the database, if configured.
        if (saveInDB) {
            // Persists the updated transaction, including any recorded failures, whether or not
            // continueOnFailure is set.
            val transactionManager: TransactionManager by inject(
                TransactionManager::class.java, posNext.qualifier
            )
            transactionManager.updateLockedTransactionAndDB(newTransaction)
        }

        // Return the transaction or in case the operation failed for minimum one producer and we don't want to accept exceptions somehow, return the failure.
        return when {
            // With continueOnFailure, the failures only show in the producers' failure fields.
            // Without it, the failure still carries the updated transaction.
            resultList.isEmpty() -> Result.success(newTransaction)
            continueOnFailure -> Result.success(newTransaction)
            else -> Result.failure(IncompleteTransactionOperationException(MessageKey.PRODUCER_EXECUTION_FAILED, newTransaction))
        }
    }


    /**
     * Returns null only when the sale references no definition. A reference that is neither cached
     * nor found in the master data database throws NextException.
     */
    private fun resolveTicketDefinition(sale: Sale): TicketDefinition? = sale.ticketDefinitionReference?.id?.let { ticketDefinitionId ->
        // Use the cached ticket definition, if there is one, and resolve it from the master data database otherwise.
        @Suppress("UNCHECKED_CAST")
        val cache = posNext.objectsToCache[TicketDefinition::class] as Cache<UUID, WithRevision>?
        val resolved: WithRevision? = (cache?.getOrNull(ticketDefinitionId) as? TicketDefinition)
            ?: TicketDefinitionDao.getById(ticketDefinitionId, posNext.masterDataDatabase)?.also { cache?.put(ticketDefinitionId, it) }
        // Only definitions found in the database are put in the cache, so a missing id is looked
        // up again on every call.
        resolved as TicketDefinition?
            ?: throw NextException("Entry with $ticketDefinitionId not found in table ${TicketDefinitionDao.tableName}", MessageKey.GENERAL_ERROR)
    }

    /**
     * A null or empty id list selects every bundle. The voucher and account checks below follow
     * the same rule.
     */
    private fun shouldTriggerBundle(saleBundle: SaleBundle, saleBundleIds: List<UUID>?): Boolean = saleBundleIds.isNullOrEmpty() || saleBundleIds.contains(saleBundle.id)

    /**
     * The producer must match one of the triggers and be in exactly the given state. An empty
     * trigger list matches nothing.
     */
    private fun shouldTrigger(producer: Producer, triggers: List<TriggerTime>, state: ProducerState): Boolean = triggers.contains(producer.triggerTime) && producer.state == state

    /**
     * Items without a producer never trigger.
     */
    private fun shouldTriggerSale(sale: Sale, triggers: List<TriggerTime>, state: ProducerState): Boolean = sale.producer?.let { shouldTrigger(it, triggers, state) } ?: false

    private fun shouldTriggerVoucher(voucherTransaction: VoucherTransaction, voucherTransactionIds: List<UUID>?, triggers: List<TriggerTime>, state: ProducerState): Boolean = (voucherTransactionIds.isNullOrEmpty() || voucherTransactionIds.contains(voucherTransaction.id)) && (voucherTransaction.producer?.let { shouldTrigger(it, triggers, state) } ?: false)

    private fun shouldTriggerAccount(accountTransaction: AccountTransaction, accountTransactionIds: List<UUID>?, triggers: List<TriggerTime>, state: ProducerState): Boolean = (accountTransactionIds.isNullOrEmpty() || accountTransactionIds.contains(accountTransaction.id)) && (accountTransaction.producer?.let { shouldTrigger(it, triggers, state) } ?: false)

    /**
     * Only the failure is replaced, and the state stays as it was. A throwable with no message is
     * stored as "Unknown error".
     */
    private fun Producer.updateFailure(throwable: Throwable): Producer = producerFailure(ProducerFailure(failureDate = OffsetDateTime.now(), message = throwable.message ?: "Unknown error"))
}
