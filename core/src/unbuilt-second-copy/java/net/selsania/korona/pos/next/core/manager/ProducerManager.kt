/*
 * Runs the side effects ("producers") attached to parts of a sales transaction: ticket creation
 * and locking, printing, external system calls, and payment-terminal charges and reversals.
 * checkForProducers is the entry point. It selects sales, voucher transactions, account
 * transactions and payments by id lists, trigger time and producer state. It wraps each selected
 * item in a ProducerContext and passes it to handleProducer, which dispatches on the producer
 * method and returns a context with the producer moved along INIT, CREATED, DESTROYED. Failures
 * are collected and recorded on the producer, and the rebuilt transaction is optionally saved
 * through TransactionManager. Collaborators such as EntryManager and DeviceManager come from Koin
 * under posNext.qualifier.
 */
package net.selsania.korona.pos.next.core.manager

import cloud.apiv3.model.TicketDefinition
import cloud.apiv3.store.dao.TicketDefinitionDao
import io.ktor.util.rootCause
import java.time.OffsetDateTime
import java.util.UUID
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.AccountTransactionContext
import net.selsania.korona.pos.next.core.data.models.None
import net.selsania.korona.pos.next.core.data.models.PaymentContext
import net.selsania.korona.pos.next.core.data.models.Producer
import net.selsania.korona.pos.next.core.data.models.ProducerContext
import net.selsania.korona.pos.next.core.data.models.SaleContext
import net.selsania.korona.pos.next.core.data.models.Service
import net.selsania.korona.pos.next.core.data.models.VoucherTransactionContext
import net.selsania.korona.pos.next.core.data.models.account.AccountTransaction
import net.selsania.korona.pos.next.core.data.models.getProducer
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.data.models.listener.ExternalSystemCallListener
import net.selsania.korona.pos.next.core.data.models.payment.Payment
import net.selsania.korona.pos.next.core.data.models.payment.PaymentMethod
import net.selsania.korona.pos.next.core.data.models.sale.Sale
import net.selsania.korona.pos.next.core.data.models.sale.SaleBundle
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.data.models.voucher.VoucherTransaction
import net.selsania.korona.pos.next.core.exceptions.IncompleteTransactionOperationException
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.exceptions.PaymentFailedException
import net.selsania.korona.pos.next.core.utils.extensions.whenContains
import net.selsania.korona.pos.next.core.utils.getCoreLogMessage
import net.selsania.korona.pos.next.model.core.MessageKey
import net.selsania.korona.pos.next.print.next.models.general.Ticket
import net.selsania.korona.pos.next.print.next.utils.format.formatDateTimeForPrinter
import org.koin.java.KoinJavaComponent
import org.slf4j.LoggerFactory

/**
 * When externalSystemCallListener is null, external system calls yield an empty result map, so
 * those producers are reported as not produced rather than failed.
 */
internal class ProducerManager(
    posNext: PosNext,
    override val activePosProfileListener: ActivePosProfileListener?,
    private val externalSystemCallListener: ExternalSystemCallListener?
) : PosNextManager(posNext, null) {
    private val logger = LoggerFactory.getLogger(this::class.java)

    /**
     * Returns one of three outcomes. Success with producerProducedResult means the producer
     * advanced and its failure was cleared. Success with producerNotProducedResult means the
     * context is unchanged. Some branches return a rebuilt context instead (ticket and
     * payment-terminal methods). A failure Result comes from the entry manager, the payment
     * service or an external call. NextException from resolveTicketDefinition or a missing voucher
     * producer is thrown, not returned, and so is not caught by checkForProducers' getOrElse.
     */
    suspend fun handleProducer(
        salesTransaction: SalesTransaction,
        producerContext: ProducerContext
    ): Result<ProducerContext> {
        val producer = producerContext.getProducer()
        // The state the producer moves to once it has run successfully
        val producerState = when (producer.state) {
            Producer.ProducerState.INIT -> Producer.ProducerState.CREATED
            Producer.ProducerState.CREATED -> Producer.ProducerState.DESTROYED
            // DESTROYED is terminal, so a produced result leaves the state as it was.
            Producer.ProducerState.DESTROYED -> producer.state
        }
        // Writes the advanced producer back into whichever item owns it, with the failure cleared,
        // so a later successful run drops a previously recorded failure; a PaymentContext with a
        // null payment stays null.
        val newProducerContext: ProducerContext = when (producerContext) {
            is None -> producerContext.copy(
                producer = producer.producerState(producerState).producerFailure(null)
            )

            is SaleContext -> producerContext.copy(
                sale = producerContext.sale.copy(
                    producer = producer.producerState(producerState).producerFailure(null)
                )
            )

            is VoucherTransactionContext -> producerContext.copy(
                voucherTransaction = producerContext.voucherTransaction.copy(
                    producer = producer.producerState(producerState).producerFailure(null)
                )
            )

            is AccountTransactionContext -> producerContext.copy(
                accountTransaction = producerContext.accountTransaction.copy(
                    producer = producer.producerState(producerState).producerFailure(null)
                )
            )

            is PaymentContext -> producerContext.copy(
                payment = producerContext.payment?.copy(
                    internalProducer = producer.producerState(producerState).producerFailure(null)
                )
            )
        }

        // Both results are successes: "not produced" records no error, and because the item keeps
        // its state it matches the same state filter again on a later checkForProducers run.
        val producerProducedResult: Result<ProducerContext> = Result.success(newProducerContext)
        val producerNotProducedResult: Result<ProducerContext> = Result.success(producerContext)

        logger.debug(
            getCoreLogMessage(
                salesTransaction.pos.id,
                salesTransaction.number,
                "producer: ${producer.id}",
                "method: ${producer.method}"
            )
        )

        return when (producer.method) {
            Producer.Method.TICKET_VALIDATE,
            Producer.Method.TICKET_VALIDATE_PRINT,
            Producer.Method.TICKET_ACTIVATE,
            Producer.Method.TICKET_ACTIVATE_PRINT -> {
                // Ticket methods act only on sales; any other context is returned unchanged.
                if (producerContext !is SaleContext) return producerNotProducedResult

                // A sale without a ticket definition reference counts as produced without creating
                // any tickets; a reference whose definition cannot be found makes
                // resolveTicketDefinition throw.
                val ticketDefinition = producerContext.sale.ticketDefinitionReference?.id?.let {
                    resolveTicketDefinition(it)
                }
                    ?: return producerProducedResult
                val sale = producerContext.sale

                // INIT creates tickets and continues to printing below; CREATED locks the
                // previously issued serial numbers and returns early without printing; DESTROYED
                // does nothing.
                val newTicketNumbers = when (producer.state) {
                    Producer.ProducerState.INIT -> {

                        // The Koin inject delegate is lazy, so EntryManager is resolved only when
                        // it is first used in this branch.
                        val entryManager by KoinJavaComponent.inject<EntryManager>(
                            EntryManager::class.java,
                            posNext.qualifier
                        )

                        // Yields the new ticket numbers used for printing and stored as serial
                        // numbers; the last argument is true only for the two TICKET_VALIDATE
                        // methods.
                        entryManager.createTickets(
                            ticketDefinition,
                            salesTransaction.number,
                            sale.productReference.number,
                            sale.total.gross,
                            sale.quantity,
                            sale.producer?.method in
                                    listOf(
                                        Producer.Method.TICKET_VALIDATE,
                                        Producer.Method.TICKET_VALIDATE_PRINT
                                    )
                        ).getOrElse {
                            // A creation failure returns from handleProducer itself, so nothing is
                            // printed and the sale keeps its INIT producer.
                            return Result.failure(it)
                        }
                    }

                    Producer.ProducerState.CREATED -> {
                        val entryManager by KoinJavaComponent.inject<EntryManager>(
                            EntryManager::class.java,
                            posNext.qualifier
                        )

                        // Locks the serial numbers that were merged into the sale when the tickets
                        // were created (see the return below).
                        entryManager.lockTickets(sale.serialNumbers.toList()).getOrElse {
                            return Result.failure(it)
                        }

                        // Advances the sale's producer from CREATED to DESTROYED.
                        return producerProducedResult
                    }

                    Producer.ProducerState.DESTROYED -> return producerNotProducedResult
                }

                // Printing happens only for the *_PRINT variants, decided by the method of the
                // sale's own producer.
                if (
                    sale.producer?.method in listOf(
                        Producer.Method.TICKET_VALIDATE_PRINT,
                        Producer.Method.TICKET_ACTIVATE_PRINT
                    )
                ) {
                    val deviceManager by KoinJavaComponent.inject<DeviceManager>(
                        DeviceManager::class.java,
                        posNext.qualifier
                    )

                    // Each matching printer receives one ticket per new number; for example, two
                    // printers and three ticket numbers give six print calls.
                    deviceManager.findPrintersForProducer(
                        salesTransaction.pos.id,
                        producer
                    ).forEach {
                        newTicketNumbers.forEach { ticketNumber ->
                            it.printProducer(
                                salesTransaction.buildTicket(
                                    sale,
                                    ticketDefinition,
                                    ticketNumber
                                ),
                                producerContext
                            )
                        }
                    }
                }

                // Built directly instead of from producerProducedResult so the new ticket numbers
                // are added; the set union drops duplicates, for example {"A"} plus ["A","B"]
                // gives {"A","B"}.
                return Result.success(
                    producerContext.copy(
                        sale = sale.copy(
                            producer = producer.producerState(Producer.ProducerState.CREATED),
                            serialNumbers = (sale.serialNumbers + newTicketNumbers).toSet()
                        )
                    )
                )
            }

            // Prints the whole transaction on every matching printer, whatever kind of context was
            // passed, with an empty extra-value map.
            Producer.Method.PRINT -> {
                val deviceManager by KoinJavaComponent.inject<DeviceManager>(
                    DeviceManager::class.java,
                    posNext.qualifier
                )

                deviceManager.findPrintersForProducer(
                    salesTransaction.pos.id,
                    producer
                ).forEach {
                    it.printProducer(
                        salesTransaction.toPrintObject(emptyMap(), posNext),
                        producerContext
                    )
                }

                return producerProducedResult
            }


            // These methods have no work here and are reported as produced, so their state still
            // advances.
            Producer.Method.PRINT_MERGED,
            Producer.Method.KORONA_PREPAID,
            Producer.Method.KORONA_PREPAID_PRINT -> return producerProducedResult

            Producer.Method.EXTERNAL_SYSTEM_CALL_WITH_FEEDBACK,
            Producer.Method.EXTERNAL_SYSTEM_CALL -> {

                // Unless the producer is manual-only, at least one printer must be assigned to it;
                // with none, the call is not made and the producer stays in its state.
                if (producer.triggerTime != Producer.TriggerTime.MANUAL_ONLY) {
                    val deviceManager by KoinJavaComponent.inject<DeviceManager>(
                        DeviceManager::class.java,
                        posNext.qualifier
                    )

                    val printers = deviceManager.findPrintersForProducer(
                        salesTransaction.pos.id,
                        producer
                    )

                    if (printers.isEmpty()) return producerNotProducedResult
                }

                // Only SystemCall producers carry an externalSystemCall, so any other producer
                // with these methods is left unproduced.
                if (producer !is Producer.SystemCall) return producerNotProducedResult

                // Feedback is requested only for EXTERNAL_SYSTEM_CALL_WITH_FEEDBACK; a missing
                // listener gives an empty map.
                val resultMap = externalSystemCallListener?.notifyNewCalls(
                    listOf(
                        producer.externalSystemCall.feedback(
                            producer.method == Producer.Method.EXTERNAL_SYSTEM_CALL_WITH_FEEDBACK
                        )
                    ),
                    salesTransaction.pos.id,
                    salesTransaction
                ) ?: mapOf()

                // Results are keyed by the call id; a call without an entry counts as not produced
                // rather than failed.
                val result = resultMap[producer.externalSystemCall.id] ?: return producerNotProducedResult

                if (result.isSuccess) return producerProducedResult

                // The call's own exception becomes the failure, which checkForProducers records on
                // the producer.
                return Result.failure(
                    result.exceptionOrNull()!!
                )
            }

            Producer.Method.TICKET_PRINT -> {
                // Tickets are printed only from INIT on a sale; every other combination reports
                // produced without printing.
                if (producerContext is SaleContext && producer.state == Producer.ProducerState.INIT) {
                    // May be null when the sale has no ticket definition reference, in which case
                    // the tickets print without validity dates.
                    val ticketDefinition = producerContext.sale.ticketDefinitionReference?.id?.let {
                        resolveTicketDefinition(it)
                    }

                    val amount = producerContext.sale.quantity.toInt()

                    // Prints one unnumbered ticket per unit per matching printer; for example, a
                    // quantity of 3 and two printers give six print calls.
                    for (i in 0..<amount) {
                        val deviceManager by KoinJavaComponent.inject<DeviceManager>(
                            DeviceManager::class.java,
                            posNext.qualifier
                        )

                        deviceManager.findPrintersForProducer(
                            salesTransaction.pos.id,
                            producer
                        ).forEach {
                            it.printProducer(
                                salesTransaction.buildTicket(
                                    producerContext.sale,
                                    ticketDefinition
                                ),
                                producerContext
                            )
                        }
                    }

                    return producerProducedResult
                } else {
                    return producerProducedResult
                }
            }

            Producer.Method.VOUCHER_PRINT -> {
                // Voucher printing applies only to voucher transactions.
                if (producerContext !is VoucherTransactionContext) return producerNotProducedResult

                val voucherTransaction = producerContext.voucherTransaction
                // A missing producer throws instead of returning a failure Result.
                val voucherProducer =
                    voucherTransaction.producer ?: throw NextException(
                        "No value was present for type ${Producer::class.simpleName}.",
                        MessageKey.GENERAL_ERROR
                    )

                val deviceManager by KoinJavaComponent.inject<DeviceManager>(
                    DeviceManager::class.java,
                    posNext.qualifier
                )

                deviceManager.findPrintersForProducer(
                    salesTransaction.pos.id,
                    voucherProducer
                ).forEach {
                    // Header and footer lines each get a trailing newline and are joined with no
                    // separator; for example, lines "A" and "B" become "A\nB\n".
                    it.printProducer(
                        voucherTransaction.toPrintObject(
                            mapOf(
                                "headerText" to salesTransaction.pos.printHeaderLines.values.joinToString(separator = "", transform = { s ->
                                    "$s\n"
                                }),
                                "footerText" to salesTransaction.pos.printFooterLines.values.joinToString(separator = "", transform = { s ->
                                    "$s\n"
                                })
                            ),
                            posNext
                        ),
                        producerContext
                    )
                }

                return producerProducedResult
            }

            Producer.Method.PAYMENT_TERMINAL -> {
                // Payment-terminal work applies only to payment contexts.
                if (producerContext !is PaymentContext) return producerNotProducedResult

                return when (producer.state) {
                    Producer.ProducerState.INIT -> {
                        // The payment must be present; a null payment throws a
                        // NullPointerException here.
                        val payment = producerContext.payment!!

                        // In INIT a missing payment method is a PaymentFailedException failure,
                        // which checkForProducers reports as PAYMENT_FAILED when it is the only
                        // error.
                        val paymentMethod = payment.findPaymentMethod()
                            ?: return Result.failure(
                                PaymentFailedException(
                                    "Payment method not found",
                                    MessageKey.PAYMENT_FAILED,
                                )
                            )

                        // A payment method without a payment service type is processed with the
                        // CASH service.
                        val paymentService =
                            (paymentMethod.paymentService?.type ?: Service.Type.CASH).toPaymentService(posNext)

                        // The processed payment replaces the context payment, and its producer is
                        // set to CREATED.
                        Result.success(
                            producerContext.copy(
                                payment = paymentService.processPayment(
                                    payment,
                                    salesTransaction
                                ).getOrElse {
                                    return Result.failure(
                                        PaymentFailedException(
                                            MessageKey.PAYMENT_FAILED,
                                            it
                                        )
                                    )
                                }.copy(
                                    internalProducer = producer.producerState(Producer.ProducerState.CREATED)
                                )
                            )
                        )
                    }

                    Producer.ProducerState.CREATED -> {
                        val payment = producerContext.payment!!

                        // Unlike INIT, a missing payment method does not fail here; the reversal
                        // falls back to the CASH service.
                        val paymentMethod = payment.findPaymentMethod()

                        val paymentService =
                            (paymentMethod?.paymentService?.type ?: Service.Type.CASH).toPaymentService(posNext)

                        Result.success(
                            producerContext.copy(
                                payment = paymentService.processReversal(
                                    paymentToReverse = payment.reverse(),
                                    originalPayment = payment,
                                    salesTransaction = salesTransaction
                                ).getOrElse {
                                    return Result.failure(PaymentFailedException(MessageKey.PAYMENT_FAILED, it))
                                }.let { reversalResult ->
                                    if (salesTransaction.needsReversal()) {
                                        reversalResult.copy(
                                            internalProducer = producer.producerState(Producer.ProducerState.DESTROYED)
                                        )
                                    } else {
                                        null
                                    }
                                }
                            )
                        )
                    }

                    Producer.ProducerState.DESTROYED -> producerNotProducedResult
                }
            }
        }
    }

    /**
     * Selects producers by trigger time and current state, optionally narrowed to items named in
     * the id lists. It runs them in a fixed order: sales, voucher transactions, account
     * transactions, then payments. Every handleProducer call receives the original
     * salesTransaction, not one updated by earlier producers in the same run.
     */
    suspend fun checkForProducers(
        salesTransaction: SalesTransaction,
        triggers: List<Producer.TriggerTime>,
        state: Producer.ProducerState,
        continueOnFailure: Boolean,
        saveInDB: Boolean = true,
        saleBundleIds: List<UUID>? = null,
        accountTransactionIds: List<UUID>? = null,
        voucherTransactionIds: List<UUID>? = null,
        paymentIds: List<UUID>? = null,
    ): Result<SalesTransaction> {
        // Filled by tryHandleProducer and read at the end to decide between success and failure.
        val exceptionList = mutableListOf<Throwable>()

        // Runs the producer; on failure the error is collected and recorded on the producer
        suspend fun tryHandleProducer(salesTransaction: SalesTransaction, producerContext: ProducerContext): ProducerContext {
            // Only failure Results land here; exceptions thrown inside handleProducer leave
            // checkForProducers entirely, so nothing is saved.
            return handleProducer(salesTransaction, producerContext).getOrElse {
                exceptionList.add(it)

                return when (producerContext) {
                    is AccountTransactionContext ->
                        producerContext.copy(
                            accountTransaction = producerContext.accountTransaction.copy(
                                producer = producerContext.accountTransaction.producer?.updateFailure(
                                    it
                                )
                            )
                        )

                    is None ->
                        producerContext.copy(
                            producer = producerContext.producer?.updateFailure(
                                it
                            )
                        )

                    is PaymentContext ->
                        producerContext.copy(
                            payment = producerContext.payment?.copy(
                                internalProducer = producerContext.payment?.internalProducer?.updateFailure(
                                    it
                                ))
                        )

                    is VoucherTransactionContext ->
                        producerContext.copy(
                            voucherTransaction = producerContext.voucherTransaction.copy(
                                producer = producerContext.voucherTransaction.producer?.updateFailure(
                                    it
                                )
                            )
                        )

                    is SaleContext ->
                        producerContext.copy(
                            sale = producerContext.sale.copy(
                                producer = producerContext.sale.producer?.updateFailure(
                                    it
                                )
                            )
                        )
                }
            }
        }

        // With no id lists every bundle is considered; with any list given, only bundles whose id
        // is in saleBundleIds are considered. For example, passing only paymentIds runs no sale
        // producers. The main sale and each additional sale are then checked separately against
        // triggers and state.
        val executedSales = salesTransaction.sales.map { saleBundle ->
            if (!shouldTriggerProducerOfSaleBundle(
                saleBundle,
                saleBundleIds,
                accountTransactionIds,
                voucherTransactionIds,
                paymentIds
            )) {
                return@map saleBundle
            }

            saleBundle.copy(
                sale = if (shouldTriggerProducerOfSale(saleBundle.sale, triggers, state)) {
                    (tryHandleProducer(salesTransaction, SaleContext(saleBundle.sale)) as SaleContext).sale
                } else {
                    saleBundle.sale
                },
                additionalSales = saleBundle.additionalSales.map {
                    if (shouldTriggerProducerOfSale(it, triggers, state)) {
                        (tryHandleProducer(salesTransaction, SaleContext(it)) as SaleContext).sale
                    } else {
                        it
                    }
                }
            )
        }

        // Applies the same id, trigger and state selection to voucher transactions.
        val executedVoucherTransactions = salesTransaction.voucherTransactions.map {
            if (shouldTriggerProducerOfVoucherTransaction(
                    it,
                    voucherTransactionIds,
                    saleBundleIds,
                    accountTransactionIds,
                    paymentIds,
                    triggers,
                    state
                )
            ) {
                (tryHandleProducer(salesTransaction, VoucherTransactionContext(it)) as VoucherTransactionContext).voucherTransaction
            } else {
                it
            }
        }

        // Applies the same id, trigger and state selection to account transactions.
        val executedAccountTransactions = salesTransaction.accountTransactions.map {
            if (shouldTriggerProducerOfAccountTransaction(
                    it,
                    accountTransactionIds,
                    saleBundleIds,
                    voucherTransactionIds,
                    paymentIds,
                    triggers,
                    state
                )
            ) {
                (tryHandleProducer(salesTransaction, AccountTransactionContext(it)) as AccountTransactionContext).accountTransaction
            } else {
                it
            }
        }

        // mapNotNull drops payments whose context came back with a null payment, which happens
        // when a CREATED payment-terminal producer reverses a transaction that does not need
        // reversal.
        val executedPayments = salesTransaction.payments.mapNotNull {
            if (shouldTriggerProducerOfPayment(
                    it,
                    paymentIds,
                    saleBundleIds,
                    accountTransactionIds,
                    voucherTransactionIds,
                    triggers,
                    state
                )
            ) {
                (tryHandleProducer(salesTransaction, PaymentContext(it)) as PaymentContext).payment
            } else {
                it
            }
        }

        // Recorded failures are kept on the producers of this copy, so they are saved and returned
        // even when the call fails.
        val updatedTransaction = salesTransaction.copy(
            payments = executedPayments,
            sales = executedSales,
            voucherTransactions = executedVoucherTransactions,
            accountTransactions = executedAccountTransactions
        )

        if (saveInDB) {
            val transactionManager by KoinJavaComponent.inject<TransactionManager>(
                TransactionManager::class.java,
                posNext.qualifier
            )

            // Persists through TransactionManager only when saveInDB is true; otherwise the caller
            // receives the updated transaction without it being stored.
            transactionManager.updateLockedTransactionAndDB(updatedTransaction)
        }

        // Fails only when errors occurred and continueOnFailure is false; with continueOnFailure
        // the errors are visible only on the producers. Exactly one PaymentFailedException gives
        // PAYMENT_FAILED; a payment failure plus a print failure gives PRODUCER_EXECUTION_FAILED.
        return if (exceptionList.isNotEmpty() && !continueOnFailure) {
            Result.failure(
                IncompleteTransactionOperationException(
                    if (exceptionList.size == 1 && exceptionList[0] is PaymentFailedException) {
                        MessageKey.PAYMENT_FAILED
                    } else {
                        MessageKey.PRODUCER_EXECUTION_FAILED
                    },
                    updatedTransaction
                )
            )
        } else {
            Result.success(updatedTransaction)
        }
    }

    /**
     * Returns null when the payment method has no id or no stored revision is found; otherwise the
     * revision from the master data database is converted through PaymentMethod.apiConverter.
     */
    private fun Payment.findPaymentMethod(): PaymentMethod? {
        val dao = PaymentMethod.dao
        val revision = paymentMethod.id?.let { id ->
            posNext.whenContains(cloud.apiv3.model.PaymentMethod::class) {
                dao.getById(id, posNext.masterDataDatabase)
            }
        }

        return revision?.let { PaymentMethod.apiConverter(it, posNext, false) as PaymentMethod }
    }

    // Looks the ticket definition up in the cache first, then in the master data database
    private fun resolveTicketDefinition(id: UUID): TicketDefinition {
        posNext.objectsToCache[TicketDefinition::class]?.getOrNull(id)?.let {
            // A cached object is used only if it really is a TicketDefinition; otherwise the
            // database is queried.
            if (it is TicketDefinition) return it
        }

        // Entries found in the database are cached for later calls, and a missing entry throws
        // NextException.
        val entry = TicketDefinitionDao.getById(id, posNext.masterDataDatabase)

        if (entry != null) {
            posNext.objectsToCache[TicketDefinition::class]?.put(id, entry)
        }

        return entry ?: throw NextException(
            "Entry with $id not found in table ${TicketDefinitionDao.tableName}",
            MessageKey.GENERAL_ERROR
        )
    }

    /**
     * The print date is the current time; validity dates appear only when the definition has
     * validityPeriodTotal bounds. The ticket number is null for TICKET_PRINT tickets.
     */
    private fun SalesTransaction.buildTicket(
        sale: Sale,
        ticketDefinition: TicketDefinition?,
        ticketNumber: String? = null
    ): Ticket = Ticket(
        customer?.toPrinter(posNext),
        formatDateTimeForPrinter(OffsetDateTime.now(), posNext.locale),
        ticketDefinition?.validityPeriodTotal?.to?.let { formatDateTimeForPrinter(it, posNext.locale) },
        ticketDefinition?.validityPeriodTotal?.from?.let { formatDateTimeForPrinter(it, posNext.locale) },
        ticketNumber,
        sale.toPrinter(posNext)
    )

    companion object {
        // True if any of the id lists restricts which producers are run
        private fun isExplicit(
            saleBundleIds: List<UUID>?,
            accountTransactionIds: List<UUID>?,
            voucherTransactionIds: List<UUID>?,
            paymentIds: List<UUID>?,
        ): Boolean {
            return saleBundleIds != null
                    || accountTransactionIds != null
                    || voucherTransactionIds != null
                    || paymentIds != null
        }

        // Checks only whether the bundle is named by the id lists; trigger time and state are
        // checked per sale in checkForProducers. With no lists at all it returns true.
        private fun shouldTriggerProducerOfSaleBundle(
            saleBundle: SaleBundle,
            saleBundleIds: List<UUID>?,
            accountTransactionIds: List<UUID>?,
            voucherTransactionIds: List<UUID>?,
            paymentIds: List<UUID>?
        ): Boolean {
            if (!isExplicit(saleBundleIds, accountTransactionIds, voucherTransactionIds, paymentIds)) {
                if (saleBundleIds.isNullOrEmpty()) {
                    return true
                }
            }

            return saleBundleIds?.contains(saleBundle.id) == true
        }

        // Both conditions must hold: the producer's trigger time is among the requested triggers,
        // and its state equals the requested state.
        private fun shouldTriggerProducer(
            producer: Producer,
            triggers: List<Producer.TriggerTime>,
            state: Producer.ProducerState
        ) = triggers.contains(producer.triggerTime)
                && producer.state == state

        private fun shouldTriggerProducerOfSale(
            sale: Sale,
            triggers: List<Producer.TriggerTime>,
            state: Producer.ProducerState
        ): Boolean {
            // A sale without a producer is never selected.
            return sale.producer?.let {
                shouldTriggerProducer(it, triggers, state)
            } ?: false
        }

        private fun shouldTriggerProducerOfVoucherTransaction(
            voucherTransaction: VoucherTransaction,
            voucherTransactionIds: List<UUID>?,
            saleBundleIds: List<UUID>?,
            accountTransactionIds: List<UUID>?,
            paymentIds: List<UUID>?,
            triggers: List<Producer.TriggerTime>,
            state: Producer.ProducerState
        ): Boolean {
            // With no id lists, the producer alone decides. Once any list is given, the voucher
            // transaction must be in voucherTransactionIds and its producer must also match; for
            // example, passing only saleBundleIds runs no voucher producers.
            if (!isExplicit(saleBundleIds, accountTransactionIds, voucherTransactionIds, paymentIds)) {
                if (voucherTransactionIds.isNullOrEmpty()) {
                    return voucherTransaction.producer?.let {
                        shouldTriggerProducer(it, triggers, state)
                    } ?: false
                }
            }

            return voucherTransactionIds?.contains(voucherTransaction.id) == true
                    && voucherTransaction.producer?.let {
                shouldTriggerProducer(it, triggers, state)
            } == true
        }

        private fun shouldTriggerProducerOfAccountTransaction(
            accountTransaction: AccountTransaction,
            accountTransactionIds: List<UUID>?,
            saleBundleIds: List<UUID>?,
            voucherTransactionIds: List<UUID>?,
            paymentIds: List<UUID>?,
            triggers: List<Producer.TriggerTime>,
            state: Producer.ProducerState
        ): Boolean {
            // Same selection as for voucher transactions, using accountTransactionIds.
            if (!isExplicit(saleBundleIds, accountTransactionIds, voucherTransactionIds, paymentIds)) {
                if (accountTransactionIds.isNullOrEmpty()) {
                    return accountTransaction.producer?.let {
                        shouldTriggerProducer(it, triggers, state)
                    } ?: false
                }
            }

            return accountTransactionIds?.contains(accountTransaction.id) == true
                    && accountTransaction.producer?.let {
                shouldTriggerProducer(it, triggers, state)
            } == true
        }

        private fun shouldTriggerProducerOfPayment(
            payment: Payment,
            paymentIds: List<UUID>?,
            saleBundleIds: List<UUID>?,
            accountTransactionIds: List<UUID>?,
            voucherTransactionIds: List<UUID>?,
            triggers: List<Producer.TriggerTime>,
            state: Producer.ProducerState
        ): Boolean {
            // Same selection as for voucher transactions, using paymentIds and the payment's
            // internalProducer.
            if (!isExplicit(saleBundleIds, accountTransactionIds, voucherTransactionIds, paymentIds)) {
                if (paymentIds.isNullOrEmpty()) {
                    return payment.internalProducer?.let {
                        shouldTriggerProducer(it, triggers, state)
                    } ?: false
                }
            }

            return paymentIds?.contains(payment.id) == true
                    && payment.internalProducer?.let {
                shouldTriggerProducer(it, triggers, state)
            } == true
        }

        // Records the current time and the root cause message of the exception, falling back to
        // "Unknown error" when there is no message.
        private fun Producer.updateFailure(exception: Throwable): Producer {
            return producerFailure(
                Producer.ProducerFailure(
                    timestamp = OffsetDateTime.now(),
                    description = exception.rootCause?.message ?: "Unknown error"
                )
            )
        }
    }
}
