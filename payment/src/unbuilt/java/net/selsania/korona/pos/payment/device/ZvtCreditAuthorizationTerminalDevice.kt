/*
 * Drives a payment terminal over the ZVT protocol for the point-of-sale payment layer: sales,
 * refunds, reversals, and administrative runs such as end-of-day, diagnosis, initialisation,
 * software update and receipt repeat. Every terminal operation takes the shared mutex, calls
 * claimTerminal to open or reuse the connection and register with the terminal, then starts one
 * workflow on the IO dispatcher and waits for its response. A new PrintQueue per call collects the
 * receipt text blocks the terminal sends, and they are returned with the result or attached to the
 * thrown exception. An optional background job sends periodic status enquiries under the same
 * mutex, and close logs off, cancels that job and closes the connection.
 */
package net.selsania.korona.pos.payment.device

import com.ionspin.kotlin.bignum.integer.BigInteger
import com.ionspin.kotlin.bignum.integer.base63.toJavaBigInteger

import java.nio.charset.StandardCharsets
import java.time.Duration
import java.util.Currency

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.toKotlinInstant

import net.selsania.korona.pos.payment.misc.EbtType
import net.selsania.korona.pos.payment.misc.Event
import net.selsania.korona.pos.payment.misc.EventListener
import net.selsania.korona.pos.payment.misc.Payment
import net.selsania.korona.pos.payment.misc.ProcessingResult
import net.selsania.korona.pos.payment.misc.model.MissingPaymentParameterException
import net.selsania.korona.pos.payment.misc.model.PaymentFailedException
import net.selsania.korona.pos.payment.misc.util.toKotlinBigInteger
import net.selsania.korona.pos.zvt.io.ApplicationConnection
import net.selsania.korona.pos.zvt.io.transport.TransportConnection
import net.selsania.korona.pos.zvt.messages.CharsetProvider
import net.selsania.korona.pos.zvt.messages.definitions.CardOutputDirection
import net.selsania.korona.pos.zvt.messages.definitions.CardReaderActivation
import net.selsania.korona.pos.zvt.messages.definitions.DiagnosisType
import net.selsania.korona.pos.zvt.messages.definitions.KnownErrorCode
import net.selsania.korona.pos.zvt.messages.definitions.PrintTextBlockMessage
import net.selsania.korona.pos.zvt.messages.definitions.ReceiptType
import net.selsania.korona.pos.zvt.workflow.DiagnosisWorkflow
import net.selsania.korona.pos.zvt.workflow.EndOfDayWorkflow
import net.selsania.korona.pos.zvt.workflow.InitialisationWorkflow
import net.selsania.korona.pos.zvt.workflow.IntermediateStatusHandler
import net.selsania.korona.pos.zvt.workflow.LogOffWorkflow
import net.selsania.korona.pos.zvt.workflow.PaymentType
import net.selsania.korona.pos.zvt.workflow.PrintHandler
import net.selsania.korona.pos.zvt.workflow.RegistrationWorkflow
import net.selsania.korona.pos.zvt.workflow.RepeatReceiptWorkflow
import net.selsania.korona.pos.zvt.workflow.SimpleAuthorizationWorkflow
import net.selsania.korona.pos.zvt.workflow.SimpleRefundWorkflow
import net.selsania.korona.pos.zvt.workflow.SimpleReversalWorkflow
import net.selsania.korona.pos.zvt.workflow.SoftwareUpdateWorkflow
import net.selsania.korona.pos.zvt.workflow.StatusEnquiryWorkflow
import net.selsania.korona.pos.zvt.workflow.TextBlock
import net.selsania.korona.pos.zvt.workflow.Workflow
import net.selsania.korona.pos.zvt.workflow.WorkflowException

/**
 * Workflow await calls block the calling thread; close shows this, since it awaits without being a
 * suspend function. Suspending callers therefore wrap them in withContext(Dispatchers.IO).
 */
@Suppress("BlockingMethodInNonBlockingContext")
class ZvtCreditAuthorizationTerminalDevice(
    val timeout3Millis: Long?,
    val timeout4Millis: Long?,
    val terminalPassword: String,
    val usePosPrinter: Boolean,
    val printerCharsPerLine: Int,
    val useAlwaysNewConnection: Boolean,
    val selfCheckoutConfiguration: Boolean,
    val connectionBuilder: TransportConnection.Factory,
    val terminalCurrency: Currency,
    val usePrinterReadyOption: Boolean,
    val statusEnquirySecondsInterval: Long?
) : CreditAuthorizationTerminalDevice {

    /**
     * Shared by every operation and by the status enquiry job; null until the first connect,
     * replaced on each reconnect.
     */
    private var connection: ApplicationConnection? = null
    /**
     * Serialises all terminal operations and the periodic status enquiry so that only one workflow
     * talks to the terminal at a time. Mutex is not reentrant, so nothing running under the lock
     * may take it again.
     */
    private val mutex = Mutex()
    /**
     * Background status enquiry loop; cancelled by close and started again by connect for each new
     * connection.
     */
    private var enquiryJob: Job? = null

    /**
     * Set only by authorizeSales and authorizeVoid while their workflow is running.
     * abortCurrentWorkflow reads it without taking the mutex, so it can interrupt the running
     * operation.
     */
    private var currentWorkflowRequest: Workflow.NonBlockingSend<*>? = null

    override suspend fun authorizeFinalize(
        amountCent: BigInteger,
        originalTransactionNumber: String,
        originalApprovalCode: String?,
        originalSlipNumber: String?,
        accountNumber: String?,
        currency: net.selsania.korona.pos.payment.misc.Currency,
        eventListener: EventListener?
    ): ProcessingResult<Payment.Authorization> {
        // Reports the failure through the result instead of throwing, so callers handle it like
        // any other failed authorization.
        return ProcessingResult.failure(NotImplementedError())
    }

    override suspend fun authorizeAdjustment(
        tipAmountCent: BigInteger,
        originalTransactionNumber: String,
        currency: net.selsania.korona.pos.payment.misc.Currency,
        originalApprovalCode: String?,
        originalSlipNumber: String?,
        accountNumber: String?,
        originalAmountCent: BigInteger?,
        eventListener: EventListener?
    ): ProcessingResult<Payment.Authorization> {
        // Returned as a failed result; no connection is opened and the mutex is not taken.
        return ProcessingResult.failure(
            UnsupportedOperationException(
                "Adjustment not implemented for ZVT"
            )
        )
    }

    override suspend fun authorizeSales(
        amountCent: BigInteger,
        cashbackAmountCent: BigInteger?,
        currency: net.selsania.korona.pos.payment.misc.Currency,
        invoiceNumber: String,
        posNumber: String?,
        cashierNumber: String?,
        serviceParameter: String?,
        eventListener: EventListener?
    ): ProcessingResult<Payment.Authorization> {
        // withLock is inline, so the returns inside the block leave authorizeSales directly. The
        // finally block still runs and the lock is released before the caller sees the result.
        return mutex.withLock {
            val printQueue = PrintQueue()

            try {
                // A failed claim is turned into an exception so the catch below converts it into a
                // failed result, and the finally block still runs.
                claimTerminal().onFailure {
                    throw PaymentFailedException("Payment failed")
                }

                // The sign of the amount selects the workflow: -500 is a refund of 500 cents,
                // while 0 and positive amounts go through authorization.
                val isRefund = amountCent < BigInteger.ZERO

                val workflow = if (isRefund) {
                    SimpleRefundWorkflow(connection, Handler(eventListener), printQueue)
                } else {
                    SimpleAuthorizationWorkflow(connection, Handler(eventListener), printQueue)
                }

                // Refund and authorization share this request type; only the absolute amount is
                // sent, and the configured terminal currency is used in place of the currency
                // argument.
                val request = SimpleAuthorizationWorkflow.Request().apply {
                    setPassword(terminalPassword)

                    setAmountCent(amountCent.abs().toJavaBigInteger())
                    setCurrency(terminalCurrency)
                    setPaymentType(PaymentType.AUTO)

                    setPrinterReady(usePrinterReadyOption)
                }

                // The handle is stored before awaiting so that abortCurrentWorkflow can reach the
                // workflow while this call is blocked waiting for the terminal.
                val response = withContext(Dispatchers.IO) {
                    workflow.start(request).also { currentWorkflowRequest = it }.await()
                }

                // Any result code other than NO_ERROR becomes a failure whose message is that
                // code's text. The receipts collected so far are not returned in that case.
                if (response.getResultCode() == KnownErrorCode.NO_ERROR) {
                    return ProcessingResult.success(
                        Payment.Authorization(
                            last4Digits = response.getPan(),

                            type = response.getCardType().toString(),
                            applicationName = response.getCardName(),
                            dateTime = response.getDateTime()?.toZonedDateTime()?.toOffsetDateTime()?.toInstant()
                                ?.toKotlinInstant() ?: Clock.System.now(),
                            lfcOnly = false,
                            amountCent = if (isRefund) {
                                // Restores the sign the caller used: a refund of -500 sent as 500
                                // comes back as 500 from the terminal and is reported as -500. A
                                // missing amount is reported as zero.
                                response.getAmountCent()?.negate()?.toKotlinBigInteger() ?: BigInteger.ZERO
                            } else {
                                response.getAmountCent()?.toKotlinBigInteger() ?: BigInteger.ZERO
                            },
                            slipNumber = response.getReceiptNumber(),
                            terminalId = response.getTerminalId(),
                            feeAmountCent = BigInteger.ZERO,
                            lfc = response.getTraceNumber(),
                            transactionType = Payment.Authorization.TransactionType.SALES,
                            printDocuments = printQueue.getPrintDocuments()
                        )
                    )
                } else {
                    // The result code's text is the only detail the caller receives about a
                    // declined or failed transaction.
                    return ProcessingResult.failure(PaymentFailedException(response.getResultCode().toString()))
                }
            } catch (e: Exception) {
                // The original exception is returned as the failure, including the
                // PaymentFailedException thrown by a failed claim.
                logger.error("An exception occurred while authorizing the payment")
                return ProcessingResult.failure<Payment.Authorization>(e)
            } finally {
                // Cleared on every exit so a later abort finds no workflow and does nothing. With
                // useAlwaysNewConnection the connection is also logged off and closed after each
                // operation.
                currentWorkflowRequest = null

                if (useAlwaysNewConnection) {
                    close()
                }
            }
        }
    }

    override suspend fun authorizeTip(
        tipAmountCent: BigInteger,
        originalTransactionNumber: String,
        currency: net.selsania.korona.pos.payment.misc.Currency,
        originalApprovalCode: String?,
        originalSlipNumber: String?,
        accountNumber: String?,
        originalAmountCent: BigInteger?,
        feeAmount: BigInteger?,
        eventListener: EventListener?
    ): ProcessingResult<Payment.Authorization> {
        return ProcessingResult.failure(
            UnsupportedOperationException(
                "Tipping not implemented for ZVT"
            )
        )
    }

    override suspend fun authorizeVoid(
        amountCent: BigInteger,
        originalTransactionNumber: String,
        currency: net.selsania.korona.pos.payment.misc.Currency,
        originalTransactionDateTime: Instant,
        posNumber: String?,
        originalApprovalCode: String?,
        originalSlipNumber: String?,
        accountNumber: String?,
        refData: String?,
        refNumber: String?,
        processData: String?,
        eventListener: EventListener?
    ): ProcessingResult<Payment.Authorization> {
        return mutex.withLock {
            // Checked before claiming the terminal, so a missing slip number fails without opening
            // a connection or contacting the terminal.
            if (originalSlipNumber == null) {
                return ProcessingResult.failure(
                    MissingPaymentParameterException(
                        "originalSlipNumber"
                    )
                )
            }

            val printQueue = PrintQueue()

            try {
                claimTerminal().onFailure {
                    throw PaymentFailedException("Payment failed")
                }

                val workflow = SimpleReversalWorkflow(connection, Handler(eventListener), printQueue)

                val request = SimpleReversalWorkflow.Request().apply {
                    setReceiptNumber(originalSlipNumber)
                    // The reversal is sent with the absolute amount. Unlike a refund, the amount
                    // in the response is passed through without changing its sign.
                    setAmountCent(amountCent.abs().toJavaBigInteger())
                    setCurrency(terminalCurrency)
                    setPaymentType(PaymentType.AUTO)
                    setPassword(terminalPassword)
                }

                val response = withContext(Dispatchers.IO) {
                    workflow.start(request).also { currentWorkflowRequest = it }.await()
                }

                // Same success handling as authorizeSales, but the transaction type is VOID.
                if (response.getResultCode() === KnownErrorCode.NO_ERROR) {
                    return ProcessingResult.success(
                        Payment.Authorization(
                            last4Digits = response.getPan(),

                            type = response.getCardType().toString(),
                            applicationName = response.getCardName(),
                            dateTime = response.getDateTime()?.toZonedDateTime()?.toOffsetDateTime()?.toInstant()
                                ?.toKotlinInstant() ?: Clock.System.now(),
                            lfcOnly = false,
                            amountCent = response.getAmountCent()?.toKotlinBigInteger() ?: BigInteger.ZERO,
                            slipNumber = response.getReceiptNumber(),
                            terminalId = response.getTerminalId(),
                            feeAmountCent = BigInteger.ZERO,
                            lfc = response.getTraceNumber(),
                            transactionType = Payment.Authorization.TransactionType.VOID,
                            printDocuments = printQueue.getPrintDocuments()
                        )
                    )
                } else {
                    return ProcessingResult.failure(PaymentFailedException(response.getResultCode().toString()))
                }
            } catch (e: Exception) {
                logger.error("An exception occurred while authorizing the reversal of a payment")
                // Unlike authorizeSales, every exception is wrapped in a new
                // PaymentFailedException whose message contains the original exception's text.
                return ProcessingResult.failure(PaymentFailedException("Payment failed: $e"))
            } finally {
                currentWorkflowRequest = null

                if (useAlwaysNewConnection) {
                    close()
                }
            }
        }
    }

    override suspend fun runEbtBalance(type: EbtType): ProcessingResult<List<Payment.PrintDocument>> {
        // Returned as a failed result without touching the terminal.
        return ProcessingResult.failure(NotImplementedError())
    }

    override suspend fun runConfiguration(): ProcessingResult<List<Payment.PrintDocument>> {
        // Returned as a failed result without touching the terminal.
        return ProcessingResult.failure(NotImplementedError())
    }

    override suspend fun runDiagnosis(
        param: String,
        eventListener: EventListener?
    ): ProcessingResult<List<Payment.PrintDocument>> {
        return mutex.withLock {
            val printQueue = PrintQueue()

            try {
                claimTerminal().onFailure {
                    throw PaymentFailedException("Payment failed")
                }

                val workflow = DiagnosisWorkflow(connection, Handler(eventListener), printQueue)

                val request = DiagnosisWorkflow.Request().apply {
                    // The param may be a diagnosis type's name or its number as text. If it
                    // matches neither, no type is set and the request keeps its own default.
                    DiagnosisType.entries.firstOrNull { it.name == param || it.number().toString() == param }
                        ?.let { setDiagnosisType(it) }
                }

                // The diagnosis handle is not stored in currentWorkflowRequest, so
                // abortCurrentWorkflow cannot reach it.
                withContext(Dispatchers.IO) {
                    workflow.start(request).await()
                }

                return ProcessingResult.success(printQueue.getPrintDocuments())
            } catch (e: Exception) {
                // The administrative runs throw instead of returning a failed result. The
                // exception carries the receipts printed before the error and keeps the original
                // message when there is one.
                throw e.message?.let { PaymentFailedException(it, e, printQueue.getPrintDocuments()) }
                    ?: PaymentFailedException(e, printQueue.getPrintDocuments())
            } finally {
                if (useAlwaysNewConnection) {
                    close()
                }
            }
        }
    }

    override suspend fun runEndOfDay(eventListener: EventListener?): ProcessingResult<List<Payment.PrintDocument>> {
        return mutex.withLock {
            val printQueue = PrintQueue()

            try {
                claimTerminal().onFailure {
                    throw PaymentFailedException("Payment failed")
                }

                // Closing the day prints its report through the same PrintQueue, and those
                // documents are the success result.
                val workflow = EndOfDayWorkflow(connection, Handler(eventListener), printQueue)

                val request = EndOfDayWorkflow.Request().apply {
                    setPassword(terminalPassword)
                }

                withContext(Dispatchers.IO) {
                    workflow.start(request).await()
                }

                return ProcessingResult.success(printQueue.getPrintDocuments())
            } catch (e: Exception) {
                throw e.message?.let { PaymentFailedException(it, e, printQueue.getPrintDocuments()) }
                    ?: PaymentFailedException(e, printQueue.getPrintDocuments())
            } finally {
                if (useAlwaysNewConnection) {
                    close()
                }
            }
        }
    }

    override suspend fun runInitialization(eventListener: EventListener?): ProcessingResult<List<Payment.PrintDocument>> {
        return mutex.withLock {
            val printQueue = PrintQueue()

            try {
                claimTerminal().onFailure {
                    throw PaymentFailedException("Payment failed")
                }

                val workflow = InitialisationWorkflow(connection, Handler(eventListener), printQueue)

                // The password goes into the constructor here, not into a setter as in the other
                // requests.
                val request = InitialisationWorkflow.Request(terminalPassword)

                withContext(Dispatchers.IO) {
                    workflow.start(request).await()
                }

                return ProcessingResult.success(printQueue.getPrintDocuments())
            } catch (e: Exception) {
                throw e.message?.let { PaymentFailedException(it, e, printQueue.getPrintDocuments()) }
                    ?: PaymentFailedException(e, printQueue.getPrintDocuments())
            } finally {
                if (useAlwaysNewConnection) {
                    close()
                }
            }
        }
    }

    override suspend fun runMaintenance(param: String): ProcessingResult<List<Payment.PrintDocument>> {
        return mutex.withLock {
            val printQueue = PrintQueue()

            try {
                claimTerminal().onFailure {
                    throw PaymentFailedException("Payment failed")
                }

                // The software update workflow receives only the connection, with no status
                // handler and no print handler.
                val workflow = SoftwareUpdateWorkflow(connection)

                val request = SoftwareUpdateWorkflow.Request(param)

                withContext(Dispatchers.IO) {
                    workflow.start(request).await()
                }

                return ProcessingResult.success(printQueue.getPrintDocuments())
            } catch (e: Exception) {
                throw e.message?.let { PaymentFailedException(it, e, printQueue.getPrintDocuments()) }
                    ?: PaymentFailedException(e, printQueue.getPrintDocuments())
            } finally {
                if (useAlwaysNewConnection) {
                    close()
                }
            }
        }
    }

    override suspend fun runRepeatReceipt(eventListener: EventListener?): ProcessingResult<List<Payment.PrintDocument>> {
        return mutex.withLock {
            val printQueue = PrintQueue()

            try {
                claimTerminal().onFailure {
                    throw PaymentFailedException("Payment failed")
                }

                val workflow = RepeatReceiptWorkflow(connection, Handler(eventListener), printQueue)

                val request = RepeatReceiptWorkflow.Request().apply {
                    setPassword(terminalPassword)
                    // Asks the terminal to repeat the receipt without sending status information
                    // with it.
                    setSendStatusInformation(false)
                }

                withContext(Dispatchers.IO) {
                    workflow.start(request).await()
                }

                return ProcessingResult.success(printQueue.getPrintDocuments())
            } catch (e: Exception) {
                throw e.message?.let { PaymentFailedException(it, e, printQueue.getPrintDocuments()) }
                    ?: PaymentFailedException(e, printQueue.getPrintDocuments())
            } finally {
                if (useAlwaysNewConnection) {
                    close()
                }
            }
        }
    }

    /**
     * Does not take the mutex, because an operation that is waiting for the terminal holds it.
     */
    override suspend fun abortCurrentWorkflow(): ProcessingResult<Unit> {
        return try {
            val abortRequest = Workflow.AbortRequest(
                CardOutputDirection.CARD_OUTPUT_OUTWARDS,
                CardReaderActivation.ACTIVATE_CARD_READER
            )
            // When no sales or void workflow is running, nothing is aborted and the call still
            // reports success. The abort request asks the terminal to eject the card and keep the
            // card reader active.
            currentWorkflowRequest?.abort(abortRequest)
            ProcessingResult.success(Unit)
        } catch (e: Exception) {
            ProcessingResult.failure(e)
        }
    }

    /**
     * No-op; the status enquiry task is started from the init block instead.
     */
    override fun start() {}

    override fun terminate() {}

    /**
     * Not a suspend function, so the log-off await blocks the caller's thread. The finally block
     * cancels the enquiry job and closes the connection even when log-off or isOpen throws.
     */
    override fun close() {
        try {
            connection?.let {
                if (it.isOpen()) {
                    val logOffWorkflow = LogOffWorkflow(connection)
                    // Log-off completes before the finally block closes the connection. A failed
                    // log-off is logged and does not stop the close.
                    try {
                        logOffWorkflow.start(LogOffWorkflow.Request()).await()
                    } catch (e: Exception) {
                        logger.error("An error occurred while logging off the ZVT Terminal", e)
                    }
                }
            }
        } catch (e: Exception) {
            // Exceptions outside the log-off itself are rethrown as PaymentFailedException, after
            // the finally block has already closed the connection.
            throw PaymentFailedException(e.message ?: "", e)
        } finally {
            enquiryJob?.cancel()
            connection?.close()
        }
    }

    /**
     * Returns true only when a new connection had to be made; an open connection is reused
     * unchanged.
     */
    private suspend fun ensureConnected(): Boolean {
        connection?.let {
            if (it.isOpen()) {
                // Connection is currently open and ready to use
                return false
            }
        }

        connect()

        return true
    }

    private suspend fun connect() {
        // Closing first logs off any previous connection and cancels its enquiry job before a
        // replacement is built.
        close()

        val builder = ApplicationConnection.build(connectionBuilder)

        // A configured value of 5000 becomes a five-second Duration; when a value is null, the
        // builder keeps its own default for that timeout.
        timeout3Millis?.let { builder.timeout3(timeout(it)) }
        timeout4Millis?.let { builder.timeout4(timeout(it)) }

        connection = withContext(Dispatchers.IO) {
            builder.connect()
        }

        // The status enquiry job cancelled by close() above is started again for the new connection.
        statusEnquirySecondsInterval?.let { startStatusEnquiryTask(it) }
    }

    /**
     * Registers with the terminal before every operation so that the settings below apply to each
     * workflow that follows. The caller must already hold the mutex, because this method
     * reconnects and changes the shared connection.
     */
    private suspend fun claimTerminal(): Result<Unit> {
        // With useAlwaysNewConnection, any existing connection is logged off and closed, so
        // ensureConnected always builds a fresh one.
        if (useAlwaysNewConnection) {
            close()
        }

        ensureConnected()

        try {
            val workflow = RegistrationWorkflow(connection)
            val request = RegistrationWorkflow.Request().apply {
                setPassword(terminalPassword)
                setCurrency(terminalCurrency)
                // The terminal's own service menu is blocked and the register takes control of
                // payment and management functions. It also asks for the intermediate status
                // messages that Handler passes on to the event listener.
                setBlockTerminalServiceMenu(true)
                setDisplayLargeFontsForCommonFunctions(true)
                // When usePosPrinter is set, the terminal sends receipt text to the register
                // instead of printing it itself; these text blocks reach the PrintQueue.
                setEcrAssumesReceiptPrintoutForAdministrationFunctions(usePosPrinter)
                setEcrAssumesReceiptPrintoutForPaymentFunctions(usePosPrinter)
                setEcrControlsManagmentFunction(true)
                setEcrControlsPaymentFunction(true)
                setEcrRequiresIntermediateStatusInformation(true)
                setReceiptPrintoutViaEcr(usePosPrinter)

                setCharset(StandardCharsets.UTF_8)
                setPrinterCharactersPerLine(printerCharsPerLine)

                // Lets the terminal send print-text-block messages, which the workflows pass to
                // the PrintQueue.
                permittedZvtCommands.add(PrintTextBlockMessage.getFactory().indicator)
            }

            val response = withContext(Dispatchers.IO) {
                workflow.start(request).await()
            }

            if (response.getSupportedCharsets().contains(StandardCharsets.UTF_8)) {
                val charset = StandardCharsets.UTF_8
            } else {
                CharsetProvider.getDefault()
            }

            // Waits half a second after registration before the caller starts its own workflow.
            delay(500)
        } catch (e: WorkflowException) {
            logger.error("An error occurred while trying to claim ZVT Terminal", e)

            return Result.failure(
                Exception()
            )
        }

        return Result.success(Unit)
    }

    private fun timeout(millis: Long): Duration {
        return Duration.ofMillis(millis)
    }

    /**
     * Administration receipts and a missing receipt type both map to OTHER.
     */
    private fun convertReceiptTypeToPrintDocumentType(receiptType: ReceiptType?): Payment.PrintDocument.DocumentType {
        return when (receiptType) {
            ReceiptType.CUSTOMER_TRANSACTION_RECEIPT -> Payment.PrintDocument.DocumentType.CUSTOMER_RECEIPT
            ReceiptType.MERCHANT_TRANSACTION_RECEIPT -> Payment.PrintDocument.DocumentType.MERCHANT_RECEIPT
            ReceiptType.ADMINISTRATION_RECEIPT -> Payment.PrintDocument.DocumentType.OTHER
            null -> Payment.PrintDocument.DocumentType.OTHER
        }
    }

    /**
     * Each line of the text block becomes one print line that keeps its double-width and
     * double-height flags.
     */
    private fun toPrintDocument(
        textBlock: TextBlock,
        receiptType: ReceiptType
    ): Payment.PrintDocument {
        val lines = textBlock.map {
            Payment.PrintDocument.PrintLine(
                text = it.getText(),
                isDoubleWidth = it.isDoubleWidth,
                isDoubleHeight = it.isDoubleHeight
            )
        }.toList()

        return Payment.PrintDocument(lines, convertReceiptTypeToPrintDocumentType(receiptType))
    }

    private fun startStatusEnquiryTask(intervalSeconds: Long) {
        // Uses its own scope with a SupervisorJob, so the loop is not tied to any caller and stops
        // only when enquiryJob is cancelled.
        enquiryJob = CoroutineScope(Dispatchers.IO + SupervisorJob()).launch {
            while (isActive) {
                // Holding the mutex keeps the enquiry from interleaving with a payment or an
                // administrative run. It also means an enquiry waits until such an operation
                // releases the lock.
                mutex.withLock {
                    if (connection != null) {
                        try {
                            val workflow = StatusEnquiryWorkflow(connection)
                            val request = StatusEnquiryWorkflow.Request().apply {
                                setTerminalServiceMenuHidden(true)
                                setSendSoftwareVersion(false)
                            }
                            workflow.start(request).await()
                        } catch (e: WorkflowException) {
                            // Only workflow errors are logged; any other exception ends the
                            // coroutine and with it the periodic enquiries.
                            logger.error(e.message, e)
                        }
                    }
                }

                // The interval is in seconds: a value of 30 waits 30000 ms between the end of one
                // enquiry and the start of the next.
                delay(intervalSeconds * 1000)
            }
        }
    }

    inner class Handler(
        val eventListener: EventListener?
    ) : IntermediateStatusHandler {
        /**
         * Lines are joined with single spaces, so ["Insert", "card"] becomes "Insert card". A null
         * list still sends an event, with empty text.
         */
        override fun handleIntermediateStatus(descriptionLines: List<String>?) {
            eventListener?.processEvent(
                Event.ShowMessageEvent(
                    (descriptionLines ?: emptyList()).joinToString(" ")
                )
            )
        }
    }

    /**
     * A new instance is made for each operation, so receipts from one operation never appear in
     * another's result.
     */
    inner class PrintQueue : PrintHandler {
        private val documents = mutableListOf<Payment.PrintDocument>()

        override fun handlePrintText(
            textBlock: TextBlock?,
            receiptType: ReceiptType?
        ) {
            // Blocks with no text or no receipt type are dropped.
            if (textBlock != null && receiptType != null) {
                documents.add(this@ZvtCreditAuthorizationTerminalDevice.toPrintDocument(textBlock, receiptType))
            }
        }

        fun getPrintDocuments(): List<Payment.PrintDocument> {
            // Returns a copy, so later print callbacks do not change a list already handed to the
            // caller.
            return documents.toList()
        }
    }

    /**
     * Starts the periodic enquiry when the device is constructed; the loop skips each round while
     * no connection exists yet.
     */
    init {
        statusEnquirySecondsInterval?.let { startStatusEnquiryTask(it) }
    }
}
