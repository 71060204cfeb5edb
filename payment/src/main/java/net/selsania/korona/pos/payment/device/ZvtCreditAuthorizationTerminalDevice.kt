/*
 * Drives a ZVT card terminal for the payment layer. Each supported operation locks the shared
 * mutex, registers with the terminal through claimTerminal (connecting first when needed), runs
 * one workflow on the IO dispatcher and turns its response and collected receipts into a
 * ProcessingResult. Receipt text reaches a per-call PrintQueue, and intermediate status lines
 * reach a Handler that forwards them as events. Every operation ends by calling close outside the
 * lock, which may log off and then closes the connection and cancels the status enquiry loop. The
 * connection, the enquiry job and the running non-blocking request are shared state, and only
 * abortCurrentWorkflow touches the running request without the mutex.
 */
package net.selsania.korona.pos.payment.device

import com.ionspin.kotlin.bignum.integer.BigInteger
import com.ionspin.kotlin.bignum.integer.base63.toJavaBigInteger
import java.time.Duration
import java.util.Currency
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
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
import org.slf4j.Logger

/**
 * A null timeout3Millis or timeout4Millis leaves that builder timeout unset, and a null
 * statusEnquirySecondsInterval disables status polling. usePosPrinter only feeds the registration
 * flags in claimTerminal, and terminalCurrency is the currency put into every request.
 */
public class ZvtCreditAuthorizationTerminalDevice(
    public val timeout3Millis: Long?,
    public val timeout4Millis: Long?,
    public val terminalPassword: String,
    public val usePosPrinter: Boolean,
    public val printerCharsPerLine: Int,
    public val useAlwaysNewConnection: Boolean,
    public val selfCheckoutConfiguration: Boolean,
    public val connectionBuilder: TransportConnection.Factory,
    public val terminalCurrency: Currency,
    public val usePrinterReadyOption: Boolean,
    public val statusEnquirySecondsInterval: Long?
) : CreditAuthorizationTerminalDevice {

    /**
     * Represents the currently active connection with a terminal.
     */
    private var connection: ApplicationConnection? = null

    /**
     * Synchronizes the access to [connection].
     */
    private val mutex: Mutex = Mutex()

    /**
     * The current job that sends status enquiries to the terminal.
     */
    private var enquiryJob: Job? = null

    /**
     * Represents the currently running, non-blocking workflow request that has been sent to the terminal.
     */
    internal var currentWorkflowRequest: Workflow.NonBlockingSend<*>? = null

    /**
     * Finalizing an authorization is not implemented for ZVT.
     */
    override suspend fun authorizeFinalize(
        amountCent: BigInteger,
        originalTransactionNumber: String,
        originalApprovalCode: String?,
        originalSlipNumber: String?,
        accountNumber: String?,
        currency: net.selsania.korona.pos.payment.misc.Currency,
        eventListener: EventListener?
    ): ProcessingResult<Payment.Authorization> = ProcessingResult.failure(NotImplementedError())

    /**
     * Adjusting an authorization is not supported for ZVT.
     */
    override suspend fun authorizeAdjustment(
        tipAmountCent: BigInteger,
        originalTransactionNumber: String,
        currency: net.selsania.korona.pos.payment.misc.Currency,
        originalApprovalCode: String?,
        originalSlipNumber: String?,
        accountNumber: String?,
        originalAmountCent: BigInteger?,
        eventListener: EventListener?
    ): ProcessingResult<Payment.Authorization> =
        ProcessingResult.failure(UnsupportedOperationException("Adjustment not implemented for ZVT"))

    /**
     * Runs a sale, or a refund when amountCent is negative, with the payment type left to the
     * terminal (PaymentType.AUTO). Errors are returned as a failure result rather than thrown, and
     * the terminal is closed afterwards in every case.
     */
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
        val printer = PrintQueue()

        return try {
            // The mutex stays held for the whole workflow, so status enquiries and other
            // operations wait; aborting goes through currentWorkflowRequest instead.
            mutex.withLock {
                // The thrown PaymentFailedException is caught below and turned into a failure
                // result.
                claimTerminal().onFailure { throw PaymentFailedException(it) }

                // Only the sign picks the workflow: zero and positive amounts authorize, negative
                // amounts refund.
                val isRefund = amountCent.signum() < 0

                val workflow = if (isRefund) {
                    SimpleRefundWorkflow(
                        connection,
                        Handler(eventListener),
                        printer
                    )
                } else {
                    SimpleAuthorizationWorkflow(
                        connection,
                        Handler(eventListener),
                        printer
                    )
                }

                val request = SimpleAuthorizationWorkflow.Request()
                request.password = terminalPassword
                // The terminal always receives a positive amount; for example -1250 is sent as
                // 1250, and the sign is restored from isRefund after the response.
                request.amountCent = amountCent.abs().toJavaBigInteger()
                request.currency = terminalCurrency
                request.paymentType = PaymentType.AUTO
                request.isPrinterReady = usePrinterReadyOption

                val response = withContext(Dispatchers.IO) {
                    val send = workflow.startNonBlocking(request)
                    // Stored before process() blocks, so abortCurrentWorkflow, called from another
                    // coroutine while this one holds the mutex, can reach the running request.
                    currentWorkflowRequest = send
                    send.process()
                }

                // Any result code other than NO_ERROR fails the call with the code as message; the
                // return leaves withLock, which releases the mutex, and the finally block still
                // closes the terminal.
                if (response.resultCode != KnownErrorCode.NO_ERROR) {
                    return ProcessingResult.failure(PaymentFailedException("${response.resultCode}"))
                }

                // For a refund the confirmed amount is negated, so a response of 1250 becomes
                // -1250; a missing amount becomes zero in both branches.
                val amount = if (isRefund) {
                    response.amountCent?.negate() ?: BigInteger.ZERO.toJavaBigInteger()
                } else {
                    response.amountCent ?: BigInteger.ZERO.toJavaBigInteger()
                }

                // A missing terminal timestamp falls back to the current time; the result is
                // final, carries no fee, and includes every receipt the terminal sent during the
                // workflow.
                ProcessingResult.success(
                    Payment.Authorization(
                        accountNumber = response.pan,
                        cardCompanyId = "${response.cardType}",
                        cardCompanyName = response.cardName,
                        dateTime = response.dateTime?.toZonedDateTime()?.toOffsetDateTime()?.toInstant()
                            ?.toKotlinInstant()
                            ?: Clock.System.now(),
                        final = true,
                        settledAmountCent = amount.toKotlinBigInteger(),
                        slipNumber = response.receiptNumber,
                        terminalId = response.terminalId,
                        feeAmountCent = BigInteger.ZERO,
                        transactionNumber = response.traceNumber,
                        transactionType = Payment.Authorization.TransactionType.SALES,
                        printDocuments = printer.printDocuments
                    )
                )
            }
        } catch (e: Exception) {
            // Any exception, including a failed claim, ends up as a failure result here.
            logger.error("An exception occurred while authorizing the payment")
            ProcessingResult.failure(e)
        } finally {
            // Cleared before closing so a later abort cannot target a finished request.
            currentWorkflowRequest = null
            // a failing close must not replace the authorization result
            runCatching { close() }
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
        return ProcessingResult.failure(UnsupportedOperationException("Tipping not implemented for ZVT"))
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
        // A reversal needs the original receipt number; without it the call fails before the mutex
        // is taken or the terminal is contacted, so close is not called.
        if (originalSlipNumber == null)
            return ProcessingResult.failure(MissingPaymentParameterException("originalSlipNumber"))

        val printQueue = PrintQueue()

        return try {
            mutex.withLock {
                claimTerminal().exceptionOrNull()?.let { throw PaymentFailedException(it) }

                // The reversal identifies the original payment by its receipt number and sends the
                // amount without its sign.
                val workflow = SimpleReversalWorkflow(connection, Handler(eventListener), printQueue)
                val request = SimpleReversalWorkflow.Request().apply {
                    this.receiptNumber = originalSlipNumber
                    this.setAmountCent(amountCent.abs().toJavaBigInteger())
                    this.currency = terminalCurrency
                    this.paymentType = PaymentType.AUTO
                    this.password = terminalPassword
                }
                // The blocking exchange runs on the IO dispatcher through authorizeVoidResponse.
                val response = withContext(Dispatchers.IO) { authorizeVoidResponse(workflow, request) }
                // A non-NO_ERROR result code fails the call; the early return still releases the
                // mutex and runs the finally block.
                if (response.resultCode != KnownErrorCode.NO_ERROR) {
                    return ProcessingResult.failure(PaymentFailedException(response.resultCode.toString()))
                }

                val date = response.dateTime?.toZonedDateTime()?.toOffsetDateTime()?.toInstant()?.toKotlinInstant()
                    ?: (Clock.System.now())
                // Unlike a sale, the result is marked not final, the amount is taken as the
                // terminal reports it without negation, and a missing amount becomes zero.
                return ProcessingResult.success(
                    Payment.Authorization(
                        response.pan,
                        null,
                        null,
                        response.cardType.toString(),
                        response.cardName,
                        date,
                        false,
                        response.amountCent?.toKotlinBigInteger() ?: BigInteger.ZERO,
                        response.receiptNumber,
                        response.terminalId,
                        BigInteger.ZERO,
                        response.traceNumber,
                        Payment.Authorization.TransactionType.VOID,
                        null,
                        printQueue.printDocuments,
                        null,
                        null,
                        null,
                        null,
                        BigInteger.ZERO,
                    ),
                )
            }
        } catch (e: Exception) {
            logger.error("An exception occurred while authorizing the reversal of a payment")
            // Every exception is wrapped in a new PaymentFailedException and returned, not thrown.
            ProcessingResult.failure(PaymentFailedException(e))
        } finally {
            currentWorkflowRequest = null
            // Release the terminal; a failure while closing does not change the result.
            runCatching { close() }
        }
    }

    override suspend fun runEbtBalance(type: EbtType): ProcessingResult<List<Payment.PrintDocument>> =
        ProcessingResult.failure(NotImplementedError())

    override suspend fun runConfiguration(): ProcessingResult<List<Payment.PrintDocument>> =
        ProcessingResult.failure(NotImplementedError())

    /**
     * Runs a terminal diagnosis chosen by param and returns the receipts the terminal printed for
     * it.
     */
    override suspend fun runDiagnosis(
        param: String,
        eventListener: EventListener?,
    ): ProcessingResult<List<Payment.PrintDocument>> {
        val printQueue = PrintQueue()

        return try {
            mutex.withLock {
                claimTerminal().onFailure { throw PaymentFailedException(it) }

                val diagnosisWorkflow = DiagnosisWorkflow(connection, Handler(eventListener), printQueue)
                // If no DiagnosisType matches param, the request keeps whatever diagnosis type it
                // starts with.
                val diagnosisRequest = DiagnosisWorkflow.Request()

                // Pick the diagnosis type whose name or number matches the parameter
                DiagnosisType.entries.find { diagnosisType ->
                    matchesDiagnosisType(param, diagnosisType)
                }?.let { diagnosisType ->
                    setDiagnosisType(diagnosisRequest, diagnosisType)
                }

                // The workflow response is not inspected; success means the workflow returned
                // without throwing.
                withContext(Dispatchers.IO) { runDiagnosisResponse(diagnosisWorkflow, diagnosisRequest) }

                ProcessingResult.success(printQueue.printDocuments)
            }
        } catch (e: Exception) {
            // Unlike the authorize methods, failures are thrown, and the receipts collected so far
            // travel with the exception; the exception message is reused when there is one.
            e.message?.let { throw PaymentFailedException(it, e, printQueue.printDocuments) }
            throw PaymentFailedException(e, printQueue.printDocuments)
        } finally {
            runCatching { close() }
        }
    }

    /**
     * Runs the end-of-day closing with the terminal password and returns the receipts printed
     * during it.
     */
    override suspend fun runEndOfDay(eventListener: EventListener?): ProcessingResult<List<Payment.PrintDocument>> {
        val printQueue = PrintQueue()
        try {
            return mutex.withLock {
                claimTerminal().exceptionOrNull()?.let { reason ->
                    throw PaymentFailedException(reason)
                }

                val workflow = EndOfDayWorkflow(connection, Handler(eventListener), printQueue)
                with(EndOfDayWorkflow.Request()) {
                    setPassword(terminalPassword)
                    withContext(Dispatchers.IO) {
                        // this@with is the EndOfDayWorkflow.Request built above, with its password
                        // already set.
                        runEndOfDayResponse(workflow, this@with)
                    }
                }
                ProcessingResult.success(printQueue.printDocuments)
            }
        } catch (e: Exception) {
            // The message-carrying constructor is used when the cause has a message, otherwise the
            // cause alone; both keep the receipts collected so far.
            e.message?.let { reason -> throw PaymentFailedException(reason, e, printQueue.printDocuments) } ?: throw PaymentFailedException(e, printQueue.printDocuments)
        } finally {
            // Errors while closing must not hide the result or the original failure.
            runCatching { close() }
        }
    }

    /**
     * Initialises the terminal with the configured password and returns the receipts printed
     * during initialisation.
     */
    override suspend fun runInitialization(eventListener: EventListener?): ProcessingResult<List<Payment.PrintDocument>> {
        // Print queue
        val printQueue = PrintQueue()

        // Execute operation
        return try {
            mutex.withLock {
                // Create terminal connection
                claimTerminal().onFailure {
                    throw PaymentFailedException(it)
                }

                // Execute workflow
                val initialisationWorkflow =
                    InitialisationWorkflow(this.connection, Handler(eventListener), printQueue)
                // The password goes in through the Request constructor here, not through a setter
                // as in the other workflows.
                val request =
                    InitialisationWorkflow.Request(this@ZvtCreditAuthorizationTerminalDevice.terminalPassword)
                withContext(Dispatchers.IO) {
                    runInitializationResponse(initialisationWorkflow, request)
                }

                // Return execution result
                ProcessingResult.success(printQueue.printDocuments)
            }
        } catch (e: Exception) {
            // Thrown, not returned, with the receipts collected so far attached.
            throw e.message?.let { PaymentFailedException(it, e, printQueue.printDocuments) }
                ?: PaymentFailedException(e, printQueue.printDocuments)
        } finally {
            // Close terminal, ignoring any failure while closing
            runCatching { close() }
        }
    }


    /* Helper classes */

    override suspend fun runMaintenance(param: String): ProcessingResult<List<Payment.PrintDocument>> {
        // This queue is never passed to the workflow, so a successful maintenance run always
        // returns an empty document list.
        val printQueue = PrintQueue()

        try {
            return mutex.withLock {
                claimTerminal().exceptionOrNull()?.let { throw PaymentFailedException(it) }

                // param is handed to the software update request unchanged; with no status
                // handler, no intermediate messages reach an event listener.
                val swWorkflow = SoftwareUpdateWorkflow(connection)
                val swRequest = SoftwareUpdateWorkflow.Request(param)
                withContext(Dispatchers.IO) {
                    swWorkflow.start(swRequest)
                }

                ProcessingResult.success(printQueue.printDocuments)
            }
        } catch (exc: Exception) {
            // Thrown with the cause's message when it has one, as in the other run methods.
            throw exc.message?.let { PaymentFailedException(it, exc, printQueue.printDocuments) }
                ?: PaymentFailedException(exc, printQueue.printDocuments)
        } finally {
            // a failure while closing must not hide the maintenance result
            runCatching { close() }
        }
    }

    /**
     * Asks the terminal to repeat its last receipt and returns the text blocks it prints.
     */
    override suspend fun runRepeatReceipt(eventListener: EventListener?): ProcessingResult<List<Payment.PrintDocument>> {

        val printQueue = PrintQueue()
        try {
            return mutex.withLock {
                claimTerminal().exceptionOrNull()?.let { throw PaymentFailedException(it) }

                val workflow = RepeatReceiptWorkflow(connection, Handler(eventListener), printQueue)
                val request = RepeatReceiptWorkflow.Request().apply {
                    setPassword(terminalPassword)
                    // Status information is switched off for this request.
                    setSendStatusInformation(false)
                }

                withContext(Dispatchers.IO) {
                    runRepeatReceiptResponse(workflow, request)
                }

                ProcessingResult.success(printQueue.printDocuments)
            }
        } catch (e: Exception) {
            throw e.message?.let { PaymentFailedException(it, e, printQueue.printDocuments) }
                ?: PaymentFailedException(e, printQueue.printDocuments)
        } finally {
            runCatching { close() }
        }
    }

    /**
     * Aborts the non-blocking workflow currently stored in currentWorkflowRequest without taking
     * the mutex, which the running operation holds. When nothing is running it does nothing and
     * still reports success.
     */
    override suspend fun abortCurrentWorkflow(): ProcessingResult<Unit> {
        return try {
            // The abort asks the terminal to move the card outwards and to activate the card
            // reader.
            val abortRequest = Workflow.AbortRequest(
                CardOutputDirection.CARD_OUTPUT_OUTWARDS,
                CardReaderActivation.ACTIVATE_CARD_READER
            )
            currentWorkflowRequest?.abort(abortRequest)
            ProcessingResult.success(Unit)
        } catch (e: Exception) {
            ProcessingResult.failure(e)
        }
    }

    /**
     * No work is done at start or terminate; connections are opened on demand by claimTerminal and
     * closed after each operation.
     */
    override fun start() {

    }

    override fun terminate() {

    }

    /**
     * Ends a session with the terminal. With useAlwaysNewConnection it first logs off under the
     * mutex, and in every case it then cancels status polling and closes the connection. It takes
     * the mutex itself, so it must not be called from inside mutex.withLock.
     */
    override suspend fun close() {
        try {
            if (useAlwaysNewConnection) {
                try {
                    mutex.withLock {
                        // Log-off needs an open connection, so a closed or missing one is reopened
                        // just to send it.
                        ensureConnected()

                        val workflow = LogOffWorkflow(connection)

                        withContext(Dispatchers.IO) {
                            closeLogOff(workflow)
                        }
                    }
                } catch (ex: Exception) {
                    // Log-off failures are rethrown as PaymentFailedException with an empty
                    // message when the cause has none; the finally block still closes the
                    // connection.
                    throw PaymentFailedException(
                        ex.message ?: "",
                        ex,
                    )
                }
            }
        } finally {
            // Runs after a successful or failed log-off and whatever useAlwaysNewConnection is,
            // under a fresh lock.
            mutex.withLock { closeImpl() }
        }
    }

    /**
     * Cancels status polling before closing so no enquiry runs on a closing connection; errors
     * from closing are swallowed.
     */
    private suspend fun closeImpl() {
        withContext(Dispatchers.IO) {
            // Do not send status enquiries anymore, we are closing the connection in a second.
            enquiryJob?.cancel()

            // The connection field is not cleared, so ensureConnected later relies on isOpen to
            // decide whether to reconnect.
            connection?.let { runCatching { it.close() } }
        }
    }

    /**
     * @return Whether a new connection was created.
     */
    private suspend fun ensureConnected(): Boolean {
        // Copied into a local before the check; a null connection and one whose isOpen is false
        // both lead to a new connection.
        val conn = connection
        if (conn?.isOpen != true) {
            connect()
            return true
        }
        return false
    }

    /**
     * Builds a connection from connectionBuilder with the configured timeouts, opens it on the IO
     * dispatcher and, when an interval is set, restarts status polling for it.
     */
    private suspend fun connect() {
        val builder = ApplicationConnection.build(connectionBuilder)

        // Milliseconds become a Duration, for example 5000 becomes five seconds.
        timeout3Millis?.let {
            builder.timeout3(timeout(it))
        }

        timeout4Millis?.let {
            builder.timeout4(timeout(it))
        }

        connection = withContext(Dispatchers.IO) {
            connectApplication(builder)
        }

        // Each new connection restarts polling, and startStatusEnquiryTask cancels any loop left
        // over from before.
        statusEnquirySecondsInterval?.let {
            startStatusEnquiryTask(it)
        }
    }

    /**
     * Calls the registration command.
     */
    private suspend fun claimTerminal(): Result<Unit> {
        // Only WorkflowException becomes a failure result; any other exception propagates to the
        // calling operation's catch block.
        try {
            ensureConnected()

            val workflow = RegistrationWorkflow(connection)
            val request = RegistrationWorkflow.Request()

            request.password = terminalPassword
            request.currency = terminalCurrency

            // The registration keeps the terminal's service menu blocked and leaves control of
            // payment and management functions with the register.
            request.isBlockTerminalServiceMenu = true
            request.isDisplayLargeFontsForCommonFunctions = true
            // With usePosPrinter the register takes over receipt printing, so receipts reach the
            // PrintQueue instead of the terminal's printer.
            request.isEcrAssumesReceiptPrintoutForAdministrationFunctions = usePosPrinter
            request.isEcrAssumesReceiptPrintoutForPaymentFunctions = usePosPrinter
            request.isEcrControlsManagmentFunction = true
            request.isEcrControlsPaymentFunction = true
            // Intermediate status must be requested here for the Handler passed to the workflows
            // to receive status lines.
            request.isEcrRequiresIntermediateStatusInformation = true
            request.isReceiptPrintoutViaEcr = usePosPrinter

            request.charset = Charsets.UTF_8
            request.printerCharactersPerLine = printerCharsPerLine
            // Adds the indicator of PrintTextBlockMessage to the commands the terminal is
            // permitted to send.
            request.permittedZvtCommands.add(PrintTextBlockMessage.getFactory().indicator)

            val response = withContext(Dispatchers.IO) {
                claimTerminalResponse(workflow, request)
            }

            val charset =
                if (response.supportedCharsets.contains(Charsets.UTF_8)) {
                    Charsets.UTF_8
                } else {
                    CharsetProvider.getDefault()
                }

            // Nach der Registrierung kurz warten.
            delay(500)
        } catch (ex: WorkflowException) {
            logger.error("An error occurred while trying to claim ZVT Terminal", ex)

            return Result.failure(ex)
        }

        return Result.success(Unit)
    }

    private fun timeout(timeoutMs: Long) = Duration.ofMillis(timeoutMs)

    override val logger: Logger
        get() = super.logger

    /**
     * Customer and merchant receipts keep their kind; administration receipts and a missing type
     * both map to OTHER.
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
     * Each text line keeps its double-width and double-height flags, and the receipt type decides
     * the document type.
     */
    private fun toPrintDocument(textBlock: TextBlock, receiptType: ReceiptType?): Payment.PrintDocument {
        return Payment.PrintDocument(
            textBlock.map {
                Payment.PrintDocument.PrintLine(it.text, it.isDoubleWidth, it.isDoubleHeight)
            },
            convertReceiptTypeToPrintDocumentType(receiptType)
        )
    }

    // Polls the terminal status while the scope is active, one enquiry per interval.
    private fun startStatusEnquiryTask(intervalSeconds: Long) {
        // A new scope with its own SupervisorJob backs this loop, so cancelling enquiryJob stops
        // only this loop. Each call cancels and replaces the stored job reference.
        enquiryJob?.cancel()
        enquiryJob = CoroutineScope(Dispatchers.IO + SupervisorJob()).launch {
            while (isActive) {
                // Each enquiry takes the mutex, so it never interleaves with a running operation,
                // and it waits while one holds the lock.
                mutex.withLock {
                    // While no connection exists the loop only sleeps.
                    connection?.let { connection ->
                        try {
                            StatusEnquiryWorkflow(connection).start(
                                StatusEnquiryWorkflow.Request().apply {
                                    isTerminalServiceMenuHidden = true
                                    isSendSoftwareVersion = false
                                }
                            )
                        } catch (e: WorkflowException) {
                            // A failing enquiry is only logged; the loop keeps running and tries
                            // again after the next interval.
                            logger.error(e.message, e)
                        }
                    }
                }
                // The pause happens outside the lock, so operations can take the mutex between
                // enquiries; an interval of 30 waits 30000 ms after each enquiry finishes.
                delay(intervalSeconds * 1000)
            }
        }
    }

    /**
     * This and the following Async overrides pass their arguments unchanged to the inherited
     * implementation.
     */
    override fun runRepeatReceiptAsync(eventListener: EventListener?): CompletableFuture<ProcessingResult<List<Payment.PrintDocument>>> {
        return super.runRepeatReceiptAsync(eventListener)
    }

    override fun runMaintenanceAsync(param: String): CompletableFuture<ProcessingResult<List<Payment.PrintDocument>>> {
        return super.runMaintenanceAsync(param)
    }

    override fun runInitializationAsync(eventListener: EventListener?): CompletableFuture<ProcessingResult<List<Payment.PrintDocument>>> {
        return super.runInitializationAsync(eventListener)
    }

    override fun runEndOfDayAsync(eventListener: EventListener?): CompletableFuture<ProcessingResult<List<Payment.PrintDocument>>> {
        return super.runEndOfDayAsync(eventListener)
    }

    override fun runDiagnosisAsync(
        param: String,
        eventListener: EventListener?
    ): CompletableFuture<ProcessingResult<List<Payment.PrintDocument>>> {
        return super.runDiagnosisAsync(param, eventListener)
    }

    override fun runConfigurationAsync(): CompletableFuture<ProcessingResult<List<Payment.PrintDocument>>> {
        return super.runConfigurationAsync()
    }

    override fun runEbtBalanceAsync(type: EbtType): CompletableFuture<ProcessingResult<List<Payment.PrintDocument>>> {
        return super.runEbtBalanceAsync(type)
    }

    override fun authorizeVoidAsync(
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
    ): CompletableFuture<ProcessingResult<Payment.Authorization>> {
        return super.authorizeVoidAsync(
            amountCent,
            originalTransactionNumber,
            currency,
            originalTransactionDateTime,
            posNumber,
            originalApprovalCode,
            originalSlipNumber,
            accountNumber,
            refData,
            refNumber,
            processData,
            eventListener
        )
    }

    override fun authorizeTipAsync(
        tipAmountCent: BigInteger,
        originalTransactionNumber: String,
        currency: net.selsania.korona.pos.payment.misc.Currency,
        originalApprovalCode: String?,
        originalSlipNumber: String?,
        accountNumber: String?,
        originalAmountCent: BigInteger?,
        feeAmount: BigInteger?,
        eventListener: EventListener?
    ): CompletableFuture<ProcessingResult<Payment.Authorization>> {
        return super.authorizeTipAsync(
            tipAmountCent,
            originalTransactionNumber,
            currency,
            originalApprovalCode,
            originalSlipNumber,
            accountNumber,
            originalAmountCent,
            feeAmount,
            eventListener
        )
    }

    override fun authorizeSalesAsync(
        amountCent: BigInteger,
        cashbackAmountCent: BigInteger?,
        currency: net.selsania.korona.pos.payment.misc.Currency,
        invoiceNumber: String,
        posNumber: String?,
        cashierNumber: String?,
        serviceParameter: String?,
        eventListener: EventListener?
    ): CompletableFuture<ProcessingResult<Payment.Authorization>> {
        return super.authorizeSalesAsync(
            amountCent,
            cashbackAmountCent,
            currency,
            invoiceNumber,
            posNumber,
            cashierNumber,
            serviceParameter,
            eventListener
        )
    }

    override fun authorizeAdjustmentAsync(
        tipAmountCent: BigInteger,
        originalTransactionNumber: String,
        currency: net.selsania.korona.pos.payment.misc.Currency,
        originalApprovalCode: String?,
        originalSlipNumber: String?,
        accountNumber: String?,
        originalAmountCent: BigInteger?,
        eventListener: EventListener?
    ): CompletableFuture<ProcessingResult<Payment.Authorization>> {
        return super.authorizeAdjustmentAsync(
            tipAmountCent,
            originalTransactionNumber,
            currency,
            originalApprovalCode,
            originalSlipNumber,
            accountNumber,
            originalAmountCent,
            eventListener
        )
    }

    override fun authorizeFinalizeAsync(
        amountCent: BigInteger,
        originalTransactionNumber: String,
        originalApprovalCode: String?,
        originalSlipNumber: String?,
        accountNumber: String?,
        currency: net.selsania.korona.pos.payment.misc.Currency,
        eventListener: EventListener?
    ): CompletableFuture<ProcessingResult<Payment.Authorization>> {
        return super.authorizeFinalizeAsync(
            amountCent,
            originalTransactionNumber,
            originalApprovalCode,
            originalSlipNumber,
            accountNumber,
            currency,
            eventListener
        )
    }

    /**
     * Forwards terminal status lines to the optional listener as a ShowMessageEvent.
     */
    inner class Handler(val eventListener: EventListener?) : IntermediateStatusHandler {

        override fun handleIntermediateStatus(descriptionLines: List<String>?) {
            // Lines are joined with single spaces, so ["Insert", "card"] becomes "Insert card"; a
            // null list still sends an event with an empty text, and a null listener drops it.
            eventListener?.processEvent(Event.ShowMessageEvent((descriptionLines ?: emptyList()).joinToString(" ")))
        }
    }

    /**
     * Collects the receipts the terminal prints during one operation; each operation creates its
     * own queue.
     */
    inner class PrintQueue : PrintHandler {
        private var documents: MutableList<Payment.PrintDocument> = mutableListOf()

        override fun handlePrintText(textBlock: TextBlock?, receiptType: ReceiptType?) {
            // Blocks lacking either the text or the receipt type are dropped, so the null case of
            // the receipt type mapping is never reached from here.
            if (textBlock != null && receiptType != null) {
                documents.add(toPrintDocument(textBlock, receiptType))
            }
        }

        /**
         * Returns a copy, so a list already handed out does not change when later blocks arrive.
         */
        val printDocuments: List<Payment.PrintDocument>
            get() = documents.toList()
    }

    /**
     * A match is either the entry's name or its number() as decimal text, compared exactly; find
     * keeps the first matching entry.
     */
    private fun matchesDiagnosisType(param: String, diagnosisType: DiagnosisType): Boolean {
        return diagnosisType.name == param || diagnosisType.number().toString() == param
    }

    private fun setDiagnosisType(request: DiagnosisWorkflow.Request, value: DiagnosisType) {
        request.diagnosisType = value
    }
}
