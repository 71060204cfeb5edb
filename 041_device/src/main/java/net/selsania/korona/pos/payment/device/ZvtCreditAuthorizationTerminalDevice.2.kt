package net.selsania.korona.pos.payment.device

import com.ionspin.kotlin.bignum.integer.BigInteger
import com.ionspin.kotlin.bignum.integer.base63.toJavaBigInteger
import java.util.Currency
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.datetime.Clock
import kotlinx.datetime.toKotlinInstant
import net.selsania.korona.pos.payment.misc.Event
import net.selsania.korona.pos.payment.misc.EventListener
import net.selsania.korona.pos.payment.misc.Payment
import net.selsania.korona.pos.payment.misc.ProcessingResult
import net.selsania.korona.pos.payment.misc.model.PaymentFailedException
import net.selsania.korona.pos.payment.misc.util.toKotlinBigInteger
import net.selsania.korona.pos.zvt.io.ApplicationConnection
import net.selsania.korona.pos.zvt.messages.definitions.KnownErrorCode
import net.selsania.korona.pos.zvt.messages.definitions.ReceiptType
import net.selsania.korona.pos.zvt.workflow.IntermediateStatusHandler
import net.selsania.korona.pos.zvt.workflow.PaymentType
import net.selsania.korona.pos.zvt.workflow.PrintHandler
import net.selsania.korona.pos.zvt.workflow.SimpleAuthorizationWorkflow
import net.selsania.korona.pos.zvt.workflow.SimpleRefundWorkflow
import net.selsania.korona.pos.zvt.workflow.TextBlock
import net.selsania.korona.pos.zvt.workflow.Workflow

/**
 * Drives a ZVT terminal for sales and refunds. The mutex allows one transaction at a time, and the
 * connection is closed after every authorizeSales call.
 */
class ZvtCreditAuthorizationTerminalDevice(
    private val terminalPassword: String,
    private val terminalCurrency: Currency,
    private val usePrinterReadyOption: Boolean
) : CreditAuthorizationTerminalDevice {

    private var connection: ApplicationConnection? = null

    private val mutex = Mutex()

    /**
     * Holds the pending send while its blocking get() waits. It is reset to null in the finally
     * block once the call ends.
     */
    private var currentWorkflowRequest: Workflow.NonBlockingSend<*>? = null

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
        // A fresh queue per call keeps receipts from earlier transactions out of this result.
        val printer = PrintQueue()

        return try {
            mutex.withLock {
                // A failed claim is thrown so the catch below turns it into a failure result.
                claimTerminal().onFailure { throw PaymentFailedException(it) }

                // A negative amount selects the refund workflow, and the terminal always receives
                // the absolute value. For -500 the terminal is asked for 500, and a reply of 500
                // is reported as -500.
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
                request.amountCent = amountCent.abs().toJavaBigInteger()
                request.currency = terminalCurrency
                request.paymentType = PaymentType.AUTO
                request.printerReady = usePrinterReadyOption

                // get() blocks until the terminal answers, so it runs on the IO dispatcher instead
                // of the caller's thread.
                val response = withContext(Dispatchers.IO) {
                    val send = workflow.sendNonBlocking(request)
                    currentWorkflowRequest = send
                    send.get()
                }

                // This returns from authorizeSales inside the lock. The finally block still clears
                // the request and closes the connection.
                if (response.resultCode != KnownErrorCode.NO_ERROR) {
                    return ProcessingResult.failure(PaymentFailedException("${response.resultCode}"))
                }

                // If the terminal reports no amount, the result is zero.
                val amount = if (isRefund) {
                    response.amountCent?.negate() ?: BigInteger.ZERO.toJavaBigInteger()
                } else {
                    response.amountCent ?: BigInteger.ZERO.toJavaBigInteger()
                }

                ProcessingResult.success(
                    Payment.Authorization(
                        integrationName = response.pan,
                        applicationLabel = "${response.cardType}",
                        applicationName = response.cardName,
                        timestamp = response.dateTime?.toZonedDateTime()?.toOffsetDateTime()?.toInstant()
                            ?.toKotlinInstant()
                            ?: Clock.System.now(),
                        hasCustomerVerificationMethodSignature = false,
                        amountCent = amount.toKotlinBigInteger(),
                        activityNumber = response.receiptNumber,
                        cardTerminalId = response.terminalId,
                        feeAmountCent = BigInteger.ZERO,
                        invoiceNumber = response.traceNumber,
                        transactionType = Payment.Authorization.TransactionType.SALES,
                        printDocuments = printer.getPrintDocuments()
                    )
                )
            }
        } catch (e: Exception) {
            logger.error("An exception occurred while authorizing the payment")
            ProcessingResult.failure(e)
        } finally {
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

    inner class Handler(val eventListener: EventListener?) : IntermediateStatusHandler {
        override fun handleIntermediateStatus(descriptionLines: List<String>?) {
            // A null status shows as an empty message. Lines are joined with single spaces.
            val description = descriptionLines ?: emptyList()
            eventListener?.processEvent(Event.ShowMessageEvent(description.joinToString(" ")))
        }
    }

    inner class PrintQueue : PrintHandler {
        private var documents: MutableList<Payment.PrintDocument> = mutableListOf()

        override fun handlePrintText(textBlock: TextBlock?, receiptType: ReceiptType?) {
            // Blocks without text or receipt type are dropped.
            if (textBlock != null &&
                receiptType != null
            ) {
                documents.add(
                    toPrintDocument(
                        textBlock = textBlock,
                        receiptType = receiptType
                    )
                )
            }
        }

        fun getPrintDocuments(): List<Payment.PrintDocument> {
            // Returns a copy so later printouts do not change a list already handed out.
            return documents.toList()
        }
    }

}
