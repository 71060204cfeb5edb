package net.selsania.korona.pos.payment.device

import com.ionspin.kotlin.bignum.integer.BigInteger
import com.ionspin.kotlin.bignum.integer.base63.toJavaBigInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.toKotlinInstant
import net.selsania.korona.pos.payment.misc.Event
import net.selsania.korona.pos.payment.misc.EventListener
import net.selsania.korona.pos.payment.misc.Payment
import net.selsania.korona.pos.payment.misc.ProcessingResult
import net.selsania.korona.pos.payment.misc.model.MissingPaymentParameterException
import net.selsania.korona.pos.payment.misc.model.PaymentFailedException
import net.selsania.korona.pos.payment.misc.util.toKotlinBigInteger
import net.selsania.korona.pos.zvt.io.ApplicationConnection
import net.selsania.korona.pos.zvt.messages.definitions.KnownErrorCode
import net.selsania.korona.pos.zvt.messages.definitions.ReceiptType
import net.selsania.korona.pos.zvt.workflow.IntermediateStatusHandler
import net.selsania.korona.pos.zvt.workflow.PaymentType
import net.selsania.korona.pos.zvt.workflow.PrintHandler
import net.selsania.korona.pos.zvt.workflow.SimpleReversalWorkflow
import net.selsania.korona.pos.zvt.workflow.TextBlock
import net.selsania.korona.pos.zvt.workflow.Workflow
import java.util.Currency

class ZvtCreditAuthorizationTerminalDevice(
    private val terminalCurrency: Currency,
    private val terminalPassword: String,
) : CreditAuthorizationTerminalDevice {

    private var connection: ApplicationConnection? = null

    private val mutex: Mutex = Mutex()

    private var currentWorkflowRequest: Workflow.NonBlockingSend<*>? = null

    inner class Handler(val eventListener: EventListener?) : IntermediateStatusHandler {
        override fun handleIntermediateStatus(descriptionLines: List<String>?) {
            // Null description lines become an empty message.
            eventListener?.processEvent(Event.ShowMessageEvent((descriptionLines ?: emptyList()).joinToString(separator = " ")))
        }
    }

    inner class PrintQueue : PrintHandler {

        private var documents: MutableList<Payment.PrintDocument> = mutableListOf()

        override fun handlePrintText(textBlock: TextBlock?, receiptType: ReceiptType?) {
            // A block is kept only if both text and receipt type are present.
            textBlock?.let { text ->
                receiptType?.let { type ->
                    documents.add(toPrintDocument(text, type))
                }
            }
        }

        /**
         * Returns a copy, so later prints do not change an earlier result.
         */
        fun getPrintDocuments(): List<Payment.PrintDocument> = documents.toList()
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
        // Reversal finds the original transaction by its slip number, so without one it fails
        // before the terminal is claimed.
        if (originalSlipNumber == null)
            return ProcessingResult.failure(MissingPaymentParameterException("originalSlipNumber"))

        val printQueue = PrintQueue()

        return try {
            // The mutex lets only one workflow use the terminal connection at a time, and it is
            // not reentrant.
            mutex.withLock {
                // A failed claim is rethrown and turned into a failure result by the catch below.
                claimTerminal().exceptionOrNull()?.let { throw PaymentFailedException(it) }

                val workflow = SimpleReversalWorkflow(connection, Handler(eventListener), printQueue)
                val request = SimpleReversalWorkflow.Request().apply {
                    this.receiptNumber = originalSlipNumber
                    // abs() sends the terminal a non-negative amount even when the void amount
                    // arrives signed, so -1250 and 1250 both reverse 1250 cents.
                    this.setAmountCent(amountCent.abs().toJavaBigInteger())
                    this.currency = terminalCurrency
                    this.paymentType = PaymentType.AUTO
                    this.password = terminalPassword
                }
                // The reversal workflow blocks on terminal I/O, so it runs on the IO dispatcher.
                val response = withContext(Dispatchers.IO) { workflow.reversalResponse(request, this@ZvtCreditAuthorizationTerminalDevice) }
                if (response.resultCode != KnownErrorCode.NO_ERROR) {
                    // This return leaves withLock, so the lock is released and the finally block
                    // below still runs.
                    return ProcessingResult.failure(PaymentFailedException(response.resultCode.toString()))
                }

                // Falls back to the current time when the terminal reports no date.
                val date = response.dateTime?.toZonedDateTime()?.toOffsetDateTime()?.toInstant()?.toKotlinInstant()
                    ?: (Clock.System.now())
                return ProcessingResult.success(
                    Payment.Authorization(
                        response.pan,
                        null,
                        null,
                        response.cardType.toString(),
                        response.cardName,
                        date,
                        false,
                        response.amountCent.toKotlinBigInteger(),
                        response.receiptNumber,
                        response.terminalId,
                        BigInteger.ZERO,
                        response.traceNumber,
                        Payment.Authorization.TransactionType.VOID,
                        null,
                        printQueue.getPrintDocuments(),
                        null,
                        null,
                        null,
                        null,
                        null,
                    ),
                )
            }
        } catch (e: Exception) {
            // Only a fixed message is logged; the exception travels in the returned failure.
            logger.error("An exception occurred while authorizing the reversal of a payment")
            ProcessingResult.failure(PaymentFailedException(e))
        } finally {
            // Runs on every exit, including early returns and failures, so no stale request
            // outlives this call.
            currentWorkflowRequest = null
            // Release the terminal; a failure while closing does not change the result.
            runCatching { close() }
        }
    }

}
