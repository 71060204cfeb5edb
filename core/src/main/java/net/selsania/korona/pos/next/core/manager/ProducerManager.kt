/*
 * Runs the producers attached to a sales transaction's sales, voucher transactions, account
 * transactions, payments and finalization calls, and writes their new states back into the
 * transaction. checkForProducers picks the entries whose first producer matches the requested
 * trigger times and state, optionally narrowed by explicit ID lists. It wraps each picked entry in
 * a ProducerContext and passes it to handleProducer, then rebuilds the transaction from the
 * returned contexts. handleProducer moves each producer one lifecycle step (INIT to CREATED,
 * CREATED to DESTROYED) while charging or reversing payments, creating or locking tickets,
 * printing, or notifying an external system listener. Failures from producers that expect success
 * are collected, and they decide whether the caller gets a success or an
 * IncompleteTransactionOperationException.
 */
package net.selsania.korona.pos.next.core.manager

import cloud.apiv3.model.TicketDefinition
import cloud.apiv3.store.dao.TicketDefinitionDao
import io.ktor.util.rootCause
import java.time.OffsetDateTime
import java.util.UUID
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.AccountTransactionContext
import net.selsania.korona.pos.next.core.data.models.ExternalProducer
import net.selsania.korona.pos.next.core.data.models.InternalProducer
import net.selsania.korona.pos.next.core.data.models.NoneContext
import net.selsania.korona.pos.next.core.data.models.PaymentContext
import net.selsania.korona.pos.next.core.data.models.Producer
import net.selsania.korona.pos.next.core.data.models.ProducerContext
import net.selsania.korona.pos.next.core.data.models.SaleContext
import net.selsania.korona.pos.next.core.data.models.Service
import net.selsania.korona.pos.next.core.data.models.VoucherTransactionContext
import net.selsania.korona.pos.next.core.data.models.WithExternalSystemCall
import net.selsania.korona.pos.next.core.data.models.getProducers
import net.selsania.korona.pos.next.core.data.models.updateProducers
import net.selsania.korona.pos.next.core.data.models.updateSerialNumbers
import net.selsania.korona.pos.next.core.data.models.account.AccountTransaction
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.data.models.listener.ExternalSystemCallListener
import net.selsania.korona.pos.next.core.data.models.payment.Payment
import net.selsania.korona.pos.next.core.data.models.payment.PaymentMethod
import net.selsania.korona.pos.next.core.data.models.sale.Sale
import net.selsania.korona.pos.next.core.data.models.sale.SaleBundle
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.data.models.voucher.VoucherTransaction
import net.selsania.korona.pos.next.core.devices.print.PrinterDevice
import net.selsania.korona.pos.next.core.exceptions.IncompleteTransactionOperationException
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.exceptions.PaymentFailedException
import net.selsania.korona.pos.next.core.data.models.base.fromReferenceIdOrNull
import net.selsania.korona.pos.next.core.utils.getCoreLogMessage
import net.selsania.korona.pos.next.model.core.MessageKey
import net.selsania.korona.pos.next.print.next.models.general.PrintObject
import net.selsania.korona.pos.next.print.next.models.general.Ticket
import net.selsania.korona.pos.next.print.next.utils.format.formatDateTimeForPrinter
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Coordinates producer execution for a POS; the external system call listener may be null, in
 * which case external calls get no results and their producers keep their state.
 */
class ProducerManager(
    posNext: PosNext,
    override val activePosProfileListener: ActivePosProfileListener?,
    val externalSystemCallListener: ExternalSystemCallListener?,
) : PosNextManager(posNext) {
    /**
     * Logger keyed by the runtime class, used for the per-producer debug lines.
     */
    private val logger: Logger = LoggerFactory.getLogger(this::class.java)

    /**
     * Result of one handleProducer run: the context rebuilt with the updated producers, and the
     * first failure of a producer with expectSuccess set, or null if there was none.
     */
    data class HandleProducersResult(
        val producerContext: ProducerContext,
        val failure: Throwable?
    )

    /**
     * Handles producers for a given transaction and producer context.
     *
     * This method processes the producers defined in the specified `producerContext`,
     * updating their state and invoking any necessary operations such as payment processing,
     * ticket creation, or external system calls. For each producer, the logic depends on its
     * type and current state.
     *
     * @param salesTransaction The sales transaction that the producers are associated with.
     *                          This provides the context for creating or modifying tickets,
     *                          processing payments, and logging purposes.
     * @param producerContext The context containing the producers to be processed. This includes
     *                         information about the sale, payment, voucher transaction, etc.
     * @return A `HandleProducersResult` object containing the updated `producerContext` and
     *         any financial failure encountered during processing.
     */
    suspend fun handleProducer(
        salesTransaction: SalesTransaction,
        producerContext: ProducerContext
    ): HandleProducersResult {
        // Starts as the input context and is replaced by copies holding the processed payment, the
        // reversal payment or the ticket serial numbers; the updated producer list is merged into
        // it only at the end.
        var mProducerContext: ProducerContext = producerContext
        // Set at most once: after it is set, every later iteration returns early, so it holds the
        // first failure only.
        var financialFailure: Throwable? = null
        // Mutable copy so a producer can be replaced by index with its next state or its failure
        // record.
        val producers = producerContext.getProducers().toMutableList()

        // rootCause comes from an internal Ktor API, so this opt-in is required to call it.
        @OptIn(io.ktor.utils.io.InternalAPI::class)
        fun updateFailure(producer: Producer, failure: Throwable): Producer {
            // Only producers that expect success stop the run: they get a failure record and set
            // financialFailure. Any other producer comes back unchanged, so it keeps its old state
            // and a later run retries it.
            return if (producer.expectSuccess) {
                financialFailure = failure
                // The debug message is taken from the deepest cause in the exception chain, with a
                // fixed text when that cause carries no message.
                producer.producerFailure(
                    Producer.ProducerFailure(
                        creationTime = OffsetDateTime.now(),
                        debugMessage = failure.rootCause?.message ?: "Unknown error"
                    )
                )
            } else {
                producer
            }
        }

        fun fetchTicketDefinition(ticketDefinitionId: UUID): TicketDefinition {
            // Looks in the shared TicketDefinition cache first. The safe call means a missing
            // cache for this class simply skips both the read and the write.
            val cachedTicketDefinition =
                posNext.objectsToCache[TicketDefinition::class]?.getOrNull(ticketDefinitionId) as? TicketDefinition
            val ticketDefinition = cachedTicketDefinition
                ?: TicketDefinitionDao.getById(ticketDefinitionId, posNext.masterDataDatabase)?.also {
                    posNext.objectsToCache[TicketDefinition::class]?.put(ticketDefinitionId, it)
                }
            // An ID that exists on the sale but has no row in the table throws, and the exception
            // is not caught anywhere in handleProducer.
            return ticketDefinition
                ?: throw NextException(
                    "Entry with $ticketDefinitionId not found in table ${TicketDefinitionDao.tableName}",
                    MessageKey.GENERAL_ERROR
                )
        }

        // Builds a printable ticket for the current sale. The cast of producerContext to
        // SaleContext holds only because both callers check for a SaleContext before calling.
        fun getTicket(ticketDefinition: TicketDefinition?, ticketId: String?): PrintObject {
            return with(salesTransaction) {
                // Validity bounds are null when there is no ticket definition or it has no total
                // validity period; otherwise they are formatted with the POS locale, like the
                // creation time.
                Ticket(
                    customer = customer?.toPrinter(posNext),
                    creationTime = OffsetDateTime.now().formatDateTimeForPrinter(posNext.locale),
                    validTo = ticketDefinition?.validityPeriodTotal?.to?.let {
                        it.formatDateTimeForPrinter(posNext.locale)
                    },
                    validFrom = ticketDefinition?.validityPeriodTotal?.from?.let {
                        it.formatDateTimeForPrinter(posNext.locale)
                    },
                    ticketNumber = ticketId,
                    position = (producerContext as SaleContext).sale.toPrinter(posNext)
                )
            }
        }

        // Producers are handled in list order, and a financial failure from one of them stops the
        // ones after it.
        producers.forEachIndexed { index, producer ->
            val state = when (producer.state) {
                Producer.ProducerState.INIT -> Producer.ProducerState.CREATED
                Producer.ProducerState.CREATED -> Producer.ProducerState.DESTROYED
                Producer.ProducerState.DESTROYED -> producer.state
            }

            // producerUpdate also clears any earlier failure, so a producer that succeeds on a
            // retry drops its old failure record.
            val producerUpdate = producer.producerState(
                state = state
            ).producerFailure(null)
            // Once a producer that expects success has failed, the remaining producers are left
            // untouched in the list.
            if (financialFailure != null) {
                return@forEachIndexed
            }

            when (producer) {
                is InternalProducer -> {
                    logger.debug(
                        getCoreLogMessage(
                            posId = salesTransaction.pos.id,
                            salesTransactionNumber = salesTransaction.number,
                            "producer: ${producer.id}",
                            "method: ${producer.method}",
                        )
                    )
                    when (producer.method) {
                        // A payment terminal producer only acts on a PaymentContext; in any other
                        // context it is skipped and keeps its state.
                        InternalProducer.Method.PAYMENT_TERMINAL -> {
                            if (producerContext !is PaymentContext) {
                                return@forEachIndexed
                            }
                            when (producer.state) {
                                Producer.ProducerState.INIT -> {
                                    // A PaymentContext reaching this branch must carry a payment,
                                    // otherwise the non-null assertion throws.
                                    val mPayment = producerContext.payment!!
                                    val paymentMethod: PaymentMethod? =
                                        posNext.fromReferenceIdOrNull(mPayment.paymentMethod.id, PaymentMethod)
                                    // An unresolvable payment method is recorded as a failure
                                    // before any payment service is called.
                                    if (paymentMethod == null) {
                                        producers[index] = updateFailure(
                                            producer = producer,
                                            failure = PaymentFailedException(
                                                message = "Payment method not found",
                                                messageKey = MessageKey.PAYMENT_FAILED
                                            )
                                        )
                                        return@forEachIndexed
                                    }
                                    // A payment method without a configured payment service is
                                    // processed with the CASH service.
                                    val paymentService =
                                        (paymentMethod?.paymentService?.type ?: Service.Type.CASH).toPaymentService(
                                            posNext
                                        )
                                    // The service may return a changed payment, and that returned
                                    // value, not the input, is stored in the context below.
                                    val processPaymentResult = paymentService.processPayment(
                                        payment = mPayment,
                                        salesTransaction = salesTransaction
                                    )
                                    val exception = processPaymentResult.exceptionOrNull()
                                    if (exception != null) {
                                        producers[index] = updateFailure(
                                            producer = producer,
                                            failure = PaymentFailedException(
                                                messageKey = MessageKey.PAYMENT_FAILED,
                                                cause = exception
                                            )
                                        )
                                        return@forEachIndexed
                                    }
                                    val payment = processPaymentResult.getOrThrow()

                                    // mProducerContext is cast rather than producerContext because
                                    // earlier iterations may already have replaced it with a copy;
                                    // it stays a PaymentContext either way.
                                    mProducerContext = (mProducerContext as PaymentContext).copy(
                                        payment = payment
                                    )

                                    producers[index] = producerUpdate
                                }

                                // CREATED means the payment was already processed, so the step to
                                // DESTROYED runs a reversal: the reversed copy is the new payment
                                // and the original is passed along as the old one.
                                Producer.ProducerState.CREATED -> {
                                    val mPayment = producerContext.payment!!
                                    val paymentMethod: PaymentMethod? =
                                        posNext.fromReferenceIdOrNull(mPayment.paymentMethod.id, PaymentMethod)
                                    // Unlike the INIT branch, a missing payment method is not
                                    // treated as a failure here; the CASH service is used instead.
                                    val paymentService =
                                        (paymentMethod?.paymentService?.type ?: Service.Type.CASH).toPaymentService(
                                            posNext
                                        )

                                    val processReversalResult = paymentService.processReversal(
                                        newPayment = mPayment.reverse(),
                                        oldPayment = mPayment,
                                        salesTransaction = salesTransaction
                                    )
                                    val exception = processReversalResult.exceptionOrNull()
                                    if (exception != null) {
                                        producers[index] = updateFailure(
                                            producer = producer,
                                            failure = PaymentFailedException(
                                                messageKey = MessageKey.PAYMENT_FAILED,
                                                cause = exception
                                            )
                                        )
                                        return@forEachIndexed
                                    }
                                    val payment: Payment? = processReversalResult.getOrThrow()
                                    // The reversal payment is kept only when the whole transaction
                                    // is a reversal. Otherwise the context payment becomes null,
                                    // and checkForProducers then drops that payment from the
                                    // transaction with filterNotNull.
                                    mProducerContext = (mProducerContext as PaymentContext).copy(
                                        payment = if (salesTransaction.reversal) payment else null
                                    )

                                    producers[index] = producerUpdate
                                }

                                Producer.ProducerState.DESTROYED -> {}
                            }
                        }
                    }
                }

                is ExternalProducer -> {
                    logger.debug(
                        getCoreLogMessage(
                            posId = salesTransaction.pos.id,
                            salesTransactionNumber = salesTransaction.number,
                            "producer: ${producer.id}",
                            "method: ${producer.method}",
                        )
                    )
                    // Finalization calls need no printer. Any other external producer, including
                    // external system calls, is skipped with its state unchanged when the device
                    // manager finds no printer for this POS.
                    val printer: List<PrinterDevice> =
                        if (producer is ExternalProducer.ProducerFinalizationCall) {
                            emptyList()
                        } else {
                            val deviceManager: DeviceManager = posNext.get()
                            deviceManager.findPrintersForProducer(salesTransaction.pos.id, producer).ifEmpty {
                                return@forEachIndexed
                            }
                        }

                    when (producer.method) {
                        ExternalProducer.Method.TICKET_PRINT -> {
                            // Prints only on the INIT step of a sale. The producer still advances
                            // on every other step and in other contexts, without printing.
                            if (producerContext is SaleContext && producer.state == Producer.ProducerState.INIT) {
                                val ticketDefinitionId =
                                    producerContext.sale.ticketDefinitionReference?.id

                                // A sale without a ticket definition reference still prints, with
                                // no validity dates.
                                val ticketDefinition = ticketDefinitionId?.let { fetchTicketDefinition(it) }
                                // One ticket per unit per printer, with no ticket number; for
                                // example, quantity 2 and two printers gives four prints.
                                repeat(producerContext.sale.quantity.toInt()) {
                                    printer.forEach { printer1: PrinterDevice ->
                                        printer1.printProducer(
                                            getTicket(ticketDefinition, null), producerContext
                                        )
                                    }
                                }
                            }
                            producers[index] = producerUpdate
                        }

                        ExternalProducer.Method.VOUCHER_PRINT -> {
                            // Outside a VoucherTransactionContext nothing is printed and the
                            // producer keeps its state.
                            if (producerContext is VoucherTransactionContext) {
                                printer.forEach { printer1: PrinterDevice ->
                                    printer1.printProducer(
                                        (producerContext.voucherTransaction
                                            ?: throw NextException(
                                                "No value was present for type ${VoucherTransaction::class.simpleName}.",
                                                MessageKey.GENERAL_ERROR
                                            )).toPrintObject(
                                            mapOf(
                                                "headerText" to salesTransaction.pos.printHeaderLines.values.joinToString(separator = "") { it + "\n" },
                                                "footerText" to salesTransaction.pos.printFooterLines.values.joinToString(separator = "") { it + "\n" },
                                            ),
                                            posNext
                                        ),
                                        producerContext
                                    )
                                }
                                producers[index] = producerUpdate
                            }
                        }

                        // Prints the whole sales transaction on every matching printer, whatever
                        // the producer's state or context type.
                        ExternalProducer.Method.PRINT -> {
                            printer.forEach { printer1 ->
                                printer1.printProducer(
                                    salesTransaction.toPrintObject(emptyMap(), posNext),
                                    producerContext
                                )
                            }

                            producers[index] = producerUpdate
                        }

                        ExternalProducer.Method.TICKET_ACTIVATE_PRINT,
                        ExternalProducer.Method.TICKET_ACTIVATE,
                        ExternalProducer.Method.TICKET_VALIDATE_PRINT,
                        ExternalProducer.Method.TICKET_VALIDATE -> {
                            // Ticket methods only act on a SaleContext; in any other context the
                            // producer keeps its state.
                            if (producerContext is SaleContext) {
                                val ticketDefinitionId =
                                    producerContext.sale.ticketDefinitionReference?.id

                                val ticketDefinition = ticketDefinitionId?.let { fetchTicketDefinition(it) }
                                // A sale without a ticket definition reference has nothing to
                                // activate or validate, so the producer advances without creating
                                // tickets.
                                if (ticketDefinition == null) {
                                    producers[index] = producerUpdate
                                    return@forEachIndexed
                                }

                                when (producer.state) {
                                    Producer.ProducerState.INIT -> {
                                        val entryManager: EntryManager = posNext.get()
                                        // The last argument is true for the two validate methods
                                        // and false for the two activate methods.
                                        val createTicketsResult = entryManager.createTickets(
                                            ticketDefinition,
                                            salesTransaction.number,
                                            producerContext.sale.productReference.number,
                                            producerContext.sale.total.gross,
                                            producerContext.sale.quantity,
                                            producer.method == ExternalProducer.Method.TICKET_VALIDATE_PRINT || producer.method == ExternalProducer.Method.TICKET_VALIDATE
                                        )

                                        val exception = createTicketsResult.exceptionOrNull()
                                        if (exception != null) {
                                            producers[index] = updateFailure(
                                                producer = producer,
                                                failure = exception
                                            )
                                            return@forEachIndexed
                                        }

                                        // Tickets are printed only for the two *_PRINT variants,
                                        // once per returned ticket ID on each printer.
                                        val ticketIds = createTicketsResult.getOrThrow()
                                        if (producer.method == ExternalProducer.Method.TICKET_VALIDATE_PRINT || producer.method == ExternalProducer.Method.TICKET_ACTIVATE_PRINT)
                                            printer.forEach { printer ->
                                                ticketIds.forEach { ticketId ->
                                                    printer.printProducer(
                                                        getTicket(ticketDefinition, ticketId),
                                                        producerContext
                                                    )
                                                }
                                            }

                                        // The new ticket IDs are stored as the sale's serial
                                        // numbers, and the CREATED step later reads them from
                                        // there to lock the tickets.
                                        mProducerContext = (mProducerContext as SaleContext).updateSerialNumbers(
                                            ticketIds
                                        )

                                        producers[index] = producerUpdate
                                    }

                                    // The teardown step locks the tickets whose serial numbers the
                                    // INIT step stored on the sale.
                                    Producer.ProducerState.CREATED -> {
                                        val entryManager: EntryManager = posNext.get()
                                        val lockTicketsResult =
                                            entryManager.lockTickets(producerContext.sale.serialNumbers.toList())
                                        val exception = lockTicketsResult.exceptionOrNull()
                                        if (exception != null) {
                                            producers[index] = updateFailure(
                                                producer = producer,
                                                failure = exception
                                            )
                                            return@forEachIndexed
                                        }

                                        producers[index] = producerUpdate
                                    }

                                    Producer.ProducerState.DESTROYED -> {

                                    }
                                }
                            }
                        }

                        // These methods do no work here; the producer only moves to its next
                        // state.
                        ExternalProducer.Method.KORONA_PREPAID,
                        ExternalProducer.Method.KORONA_PREPAID_PRINT,
                        ExternalProducer.Method.PRINT_MERGED -> {
                            producers[index] = producerUpdate
                        }

                        ExternalProducer.Method.EXTERNAL_SYSTEM_CALL,
                        ExternalProducer.Method.EXTERNAL_SYSTEM_CALL_WITH_FEEDBACK -> {
                            // Only producers that carry an external system call can be notified;
                            // any other producer with these methods is skipped unchanged.
                            if (producer !is ExternalProducer.ProducerExternalSystemCall && producer !is ExternalProducer.ProducerFinalizationCall) return@forEachIndexed
                            val results: Map<UUID, Result<Unit>>
                            if (externalSystemCallListener != null) {
                                val notifyData = salesTransaction.pos.id
                                // The call is sent with feedback requested only for
                                // EXTERNAL_SYSTEM_CALL_WITH_FEEDBACK. The POS ID and the
                                // transaction go along with it.
                                val notifyPayload = listOf(
                                    (producer as WithExternalSystemCall).externalSystemCall.feedback(
                                        feedback = producer.method == ExternalProducer.Method.EXTERNAL_SYSTEM_CALL_WITH_FEEDBACK
                                    )
                                )
                                // A null answer from the listener is treated like an empty result
                                // map.
                                results = externalSystemCallListener.notifyNewCalls(
                                    notifyPayload,
                                    notifyData,
                                    salesTransaction
                                ) ?: emptyMap()
                            } else {
                                results = emptyMap()
                            }

                            // Results are matched by the call's ID. With no entry for that ID (no
                            // listener, or the listener did not report it), the producer keeps its
                            // state and no failure is recorded.
                            results[(producer as WithExternalSystemCall).externalSystemCall.id]?.let { payloadResult ->
                                if (payloadResult.isSuccess)
                                    producers[index] = producerUpdate
                                payloadResult.exceptionOrNull()?.let { failure ->
                                    producers[index] = updateFailure(
                                        producer = producer,
                                        failure = failure
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }

        // The producer list, with its new states and failure records, replaces the one in the last
        // context copy.
        return HandleProducersResult(
            producerContext = mProducerContext.updateProducers(producers),
            failure = financialFailure
        )
    }

    /**
     * Checks and triggers producers based on specific conditions within a sales transaction.
     *
     * This method identifies the sales, voucher transactions, account transactions, payments,
     * and other relevant components within a given `salesTransaction` that meet the specified
     * criteria for triggering producers. The producers are invoked for the matching components,
     * and the updated transaction is saved if specified.
     *
     * @param salesTransaction The sales transaction containing the data to evaluate.
     * @param triggers A list of triggers defining when producers should be activated.
     * @param state The desired state of the producers to trigger.
     * @param saveInDB Whether the resulting transaction should be saved in the database. Default is `true`.
     * @param saleBundleIds Optional list of sale bundle IDs that explicitly define which `SaleBundle`s should trigger producers.
     *                      If `null`, it's determined based on whether other IDs are explicitly provided.
     * @param accountTransactionIds Optional list of account transaction IDs. If non-null and not empty,
     *                              only the matching transactions will trigger producers.
     * @param voucherTransactionIds Optional list of voucher transaction IDs. If non-null and not empty,
     *                              only the matching voucher transactions will trigger producers.
     * @param paymentIds Optional list of payment IDs. If non-null and not empty, only matching payments
     *                              will trigger producers.
     * @return A `Result` of the updated `SalesTransaction` or an exception if producers failed to execute,
     *         depending on the configuration.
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
        // Gathers the failures returned by every handleProducer run across all parts of the
        // transaction; the continueOnFailure flag decides whether they turn the result into a
        // failure.
        val failures = mutableListOf<Throwable>()
        // A call counts as explicit as soon as any ID list is non-null, even an empty one. For
        // example, paymentIds = emptyList() with the rest null makes it explicit, yet no payment
        // ID can match, so nothing is triggered.
        fun isExplicit(): Boolean {
            val singleSet = arrayOf(
                saleBundleIds,
                accountTransactionIds,
                voucherTransactionIds,
                paymentIds
            ).count { it != null }
            if (singleSet > 0) {
                return true
            }
            return false
        }

        // Without any ID list every bundle passes. Once any list is given, only bundles named in
        // saleBundleIds pass; for example, with only paymentIds set, no bundle is processed.
        fun shouldTriggerProducer(
            saleBundle: SaleBundle
        ): Boolean {
            if (!isExplicit() && saleBundleIds.isNullOrEmpty())
                return true
            return saleBundleIds?.contains(saleBundle.id) == true
        }

        // A producer fires only if its trigger time is one of the requested ones and its current
        // state equals the requested state.
        fun shouldTrigger(
            producer: Producer
        ): Boolean {
            // check if correct trigger time
            if (!triggers.contains(producer.triggerTime))
                return false

            // and check correct state
            if (producer.state != state)
                return false

            return true
        }

        // The decision looks only at the first producer, while handleProducer then runs over every
        // producer the context yields.
        fun shouldTriggerProducer(
            sale: Sale
        ): Boolean {
            // A sale without producers is never handled.
            val producer = sale.producers.firstOrNull()
            if (producer == null)
                return false

            return shouldTrigger(producer)
        }

        // Voucher, account and payment entries follow one rule: with no ID list given, all entries
        // pass; otherwise only entries whose ID is in their own list pass, and a null list for
        // that kind excludes every entry of it.
        fun shouldTriggerProducer(
            voucherTransaction: VoucherTransaction
        ): Boolean {
            if (!isExplicit() && voucherTransactionIds.isNullOrEmpty()) {
                // ...continue
            } else if (voucherTransactionIds?.contains(voucherTransaction.id) != true)
                return false

            val producer = voucherTransaction.producers.firstOrNull()
            if (producer == null)
                return false

            return shouldTrigger(producer)
        }

        fun shouldTriggerProducer(
            accountTransaction: AccountTransaction
        ): Boolean {
            if (!isExplicit() && accountTransactionIds.isNullOrEmpty()) {
                // ...continue
            } else if (accountTransactionIds?.contains(accountTransaction.id) != true)
                return false

            val producer = accountTransaction.producers.firstOrNull()
            if (producer == null)
                return false

            return shouldTrigger(producer)
        }

        fun shouldTriggerProducer(
            payment: Payment
        ): Boolean {
            if (!isExplicit() && paymentIds.isNullOrEmpty()) {
                // ...continue
            } else if (paymentIds?.contains(payment.id) != true)
                return false

            // For payments only the internal producers are checked, matching the payment terminal
            // handling in handleProducer.
            val producer = payment.internalProducers.firstOrNull()
            if (producer == null)
                return false

            return shouldTrigger(producer)
        }

        // The bundle filter comes first. Inside an accepted bundle, the main sale and each
        // additional sale are checked and handled separately, each with its own SaleContext.
        var mSales = salesTransaction.sales.map { saleBundle ->
            if (!shouldTriggerProducer(saleBundle))
                return@map saleBundle
            val sale = if (shouldTriggerProducer(saleBundle.sale)) {
                (handleProducer(
                    salesTransaction = salesTransaction,
                    producerContext = SaleContext(saleBundle.sale)
                ).also {
                    if (it.failure != null) failures += it.failure
                }.producerContext as SaleContext).sale
            } else
                saleBundle.sale
            val additionalSales = saleBundle.additionalSales.map { additionalSale ->
                if (shouldTriggerProducer(additionalSale)) {
                    (handleProducer(
                        salesTransaction = salesTransaction,
                        producerContext = SaleContext(additionalSale)
                    ).also {
                        if (it.failure != null) failures += it.failure
                    }.producerContext as SaleContext).sale
                } else
                    additionalSale
            }
            saleBundle.copy(sale = sale, additionalSales = additionalSales)
        }

        // Each voucher transaction whose producers fire is replaced by the copy returned in its
        // context.
        var mVoucherTransactions = salesTransaction.voucherTransactions.map { voucherTransaction ->
            if (shouldTriggerProducer(voucherTransaction)) {
                (handleProducer(
                    salesTransaction = salesTransaction,
                    producerContext = VoucherTransactionContext(voucherTransaction)
                ).also {
                    if (it.failure != null) failures += it.failure
                }.producerContext as VoucherTransactionContext).voucherTransaction
            } else
                voucherTransaction
        }

        // Account transactions are handled the same way as voucher transactions, with an
        // AccountTransactionContext.
        var mAccountTransactions = salesTransaction.accountTransactions.map { accountTransaction ->
            if (shouldTriggerProducer(accountTransaction)) {
                (handleProducer(
                    salesTransaction = salesTransaction,
                    producerContext = AccountTransactionContext(accountTransaction)
                ).also {
                    if (it.failure != null) failures += it.failure
                }.producerContext as AccountTransactionContext).accountTransaction
            } else
                accountTransaction
        }

        // A payment whose reversal set the context payment to null is removed from the transaction
        // by filterNotNull.
        var mPayments = salesTransaction.payments.map { payment ->
            if (shouldTriggerProducer(payment)) {
                (handleProducer(
                    salesTransaction = salesTransaction,
                    producerContext = PaymentContext(payment)
                ).also {
                    if (it.failure != null) failures += it.failure
                }.producerContext as PaymentContext).payment
            } else
                payment
        }.filterNotNull()

        // Finalization calls run only when no ID list was given. Each call is wrapped alone in a
        // NoneContext, and a result that is not a finalization call is dropped.
        var mFinalizationCalls: List<ExternalProducer.ProducerFinalizationCall> =
            salesTransaction.finalizationCalls
                .map { finalizationCall ->
                    if (!isExplicit() && shouldTrigger(finalizationCall))
                        handleProducer(
                            salesTransaction = salesTransaction,
                            producerContext = NoneContext(listOf(finalizationCall))
                        ).also {
                            if (it.failure != null) failures += it.failure
                        }.let {
                            val producer = (it.producerContext as NoneContext).producers.firstOrNull() as? ExternalProducer.ProducerFinalizationCall
                            producer
                        }
                    else
                        finalizationCall
                }
                .filterNotNull()

        // All rebuilt lists replace the originals in one copy; all other fields of the transaction
        // stay unchanged.
        val mTransaction = salesTransaction.copy(
            sales = mSales,
            voucherTransactions = mVoucherTransactions,
            accountTransactions = mAccountTransactions,
            payments = mPayments,
            finalizationCalls = mFinalizationCalls
        )

        // The transaction is stored even when failures occurred, so a failed result still matches
        // the saved state.
        if (saveInDB) {
            val transactionManager: TransactionManager = posNext.get()
            transactionManager.updateLockedTransactionAndDB(mTransaction)
        }

        // Failures become a failed Result only when continueOnFailure is false. The payment
        // failure key is used only when there is exactly one failure and it is a
        // PaymentFailedException; for example, two payment failures give
        // PRODUCER_EXECUTION_FAILED.
        return if (failures.isNotEmpty() && !continueOnFailure)
            Result.failure(
                IncompleteTransactionOperationException(
                    messageKey = if (failures.size == 1 && failures.get(0) is PaymentFailedException)
                        MessageKey.PAYMENT_FAILED
                    else
                        MessageKey.PRODUCER_EXECUTION_FAILED,
                    transaction = mTransaction,
                )
            ) else
            Result.success(mTransaction)
    }
}
