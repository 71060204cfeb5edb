package net.selsania.korona.pos.payment.device

import java.util.Currency
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import net.selsania.korona.pos.payment.misc.model.PaymentFailedException
import net.selsania.korona.pos.zvt.io.ApplicationConnection
import net.selsania.korona.pos.zvt.io.transport.TransportConnection
import net.selsania.korona.pos.zvt.messages.CharsetProvider
import net.selsania.korona.pos.zvt.messages.definitions.PrintTextBlockMessage
import net.selsania.korona.pos.zvt.workflow.LogOffWorkflow
import net.selsania.korona.pos.zvt.workflow.RegistrationWorkflow
import net.selsania.korona.pos.zvt.workflow.WorkflowException
import okhttp3.internal.Util

class ZvtCreditAuthorizationTerminalDevice(
    // Timeout value for waiting for a response from the terminal to arrive.
    private val timeout3Millis: Long? = null,

    // Timeout value for waiting for the next character of a multi-character response transmission.
    private val timeout4Millis: Long? = null,

    private val terminalPassword: String,

    // Shall the receipt texts be sent to the terminal for the PoS printer to print?
    private val usePosPrinter: Boolean,

    private val printerCharsPerLine: Int,

    // Shall the ZVT socket get established for every command, or reused?
    private val useAlwaysNewConnection: Boolean,

    private val connectionBuilder: TransportConnection.Factory,

    private val terminalCurrency: Currency,

    // Interval in seconds for status enquiries over the transport connection.
    // Set to `null` to disable.
    private val statusEnquirySecondsInterval: Long? = 30,

    private var connection: ApplicationConnection? = null,

    private val mutex: Mutex = Mutex(),

    private var enquiryJob: Job? = null,
) : CreditAuthorizationTerminalDevice {

    override suspend fun close() {
        try {
            // Log-off is only sent in per-command connection mode; otherwise closing just stops
            // enquiries and drops the socket.
            if (useAlwaysNewConnection) {
                try {
                    mutex.withLock {
                        // This may open a fresh connection just to log off, which also starts an
                        // enquiry task that closeImpl then cancels.
                        ensureConnected()

                        val workflow = LogOffWorkflow(connection)

                        withContext(Dispatchers.IO) {
                            workflow.closeLogOff()
                        }
                    }
                } catch (ex: Exception) {
                    // A null message becomes an empty string; the original exception stays
                    // attached as the cause.
                    throw PaymentFailedException(
                        ex.message ?: "",
                        ex,
                    )
                }
            }
        } finally {
            // Runs in finally, so the enquiry job is cancelled and the socket closed even when
            // log-off fails; that failure still propagates afterwards as PaymentFailedException.
            closeImpl()
        }
    }

    private suspend fun closeImpl() {
        withContext(Dispatchers.IO) {
            // Do not send status enquiries anymore, we are closing the connection in a second.
            enquiryJob?.cancel()

            // Close errors are swallowed so they cannot replace an exception already thrown from
            // close().
            connection?.let(Util::closeQuietly)
        }
    }

    /**
     * @return Whether a new connection was created.
     */
    private suspend fun ensureConnected(): Boolean {
        val conn = connection
        // Both a missing connection and one that is no longer open lead to a reconnect.
        if (conn?.isOpen != true) {
            connect()
            return true
        }
        return false
    }

    private suspend fun connect() {
        val builder = ApplicationConnection.build(connectionBuilder)

        // Unset timeouts leave the builder's defaults in place.
        timeout3Millis?.let {
            builder.timeout3(timeout(it))
        }

        timeout4Millis?.let {
            builder.timeout4(timeout(it))
        }

        connection = withContext(Dispatchers.IO) {
            builder.build()
        }

        // Every new connection starts its own enquiry task; a null interval disables it.
        statusEnquirySecondsInterval?.let {
            startStatusEnquiryTask(it)
        }
    }

    /**
     * Calls the registration command.
     */
    private suspend fun claimTerminal(): Result<Unit> {
        try {
            ensureConnected()

            val workflow = RegistrationWorkflow(connection)
            val request = RegistrationWorkflow.Request()

            request.password = terminalPassword
            request.currency = terminalCurrency

            request.blockTerminalServiceMenu = true
            request.displayLargeFontsForCommonFunctions = true
            request.ecrAssumesReceiptPrintoutForAdministrationFunctions = usePosPrinter
            request.ecrAssumesReceiptPrintoutForPaymentFunctions = usePosPrinter
            request.ecrControlsManagmentFunction = true
            request.ecrControlsPaymentFunction = true
            request.ecrRequiresIntermediateStatusInformation = true
            request.receiptPrintoutViaEcr = usePosPrinter

            request.charset = Charsets.UTF_8
            request.printerCharactersPerLine = printerCharsPerLine
            // Allows the terminal to send receipt text blocks to the ECR for printing.
            request.permittedZvtCommands.add(PrintTextBlockMessage.factory.indicator)

            val response = withContext(Dispatchers.IO) {
                workflow.claimResponse(request)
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
            // Only WorkflowException becomes a failed Result; other exceptions propagate to the
            // caller.
            logger.error("An error occurred while trying to claim ZVT Terminal", ex)

            return Result.failure(ex)
        }

        return Result.success(Unit)
    }
}
