package net.selsania.korona.pos.payment.device

import com.ionspin.kotlin.bignum.integer.BigInteger
import java.time.Duration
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
import kotlinx.datetime.Instant
import net.selsania.korona.pos.payment.misc.Currency
import net.selsania.korona.pos.payment.misc.EbtType
import net.selsania.korona.pos.payment.misc.Event
import net.selsania.korona.pos.payment.misc.EventListener
import net.selsania.korona.pos.payment.misc.Payment
import net.selsania.korona.pos.payment.misc.ProcessingResult
import net.selsania.korona.pos.zvt.io.ApplicationConnection
import net.selsania.korona.pos.zvt.messages.definitions.DiagnosisType
import net.selsania.korona.pos.zvt.messages.definitions.ReceiptType
import net.selsania.korona.pos.zvt.workflow.DiagnosisWorkflow
import net.selsania.korona.pos.zvt.workflow.IntermediateStatusHandler
import net.selsania.korona.pos.zvt.workflow.PrintHandler
import net.selsania.korona.pos.zvt.workflow.StatusEnquiryWorkflow
import net.selsania.korona.pos.zvt.workflow.TextBlock
import net.selsania.korona.pos.zvt.workflow.WorkflowException
import org.slf4j.Logger

@Suppress("MemberVisibilityCanBePrivate")
class ZvtCreditAuthorizationTerminalDevice : CreditAuthorizationTerminalDevice {

    /**
     * This converts milliseconds to a Duration, so 1500 becomes 1.5 seconds.
     */
    private fun timeout(timeoutMs: Long) = Duration.ofMillis(timeoutMs)

    override fun getLogger(): Logger {
        return super.getLogger()
    }

    /**
     * Null means there is no terminal to poll, and the status loop treats that as nothing to do.
     */
    private var connection: ApplicationConnection? = null

    /**
     * Held around each status enquiry, so an enquiry never overlaps another section guarded by
     * this lock.
     */
    private val mutex = Mutex()
    private var enquiryJob: Job? = null

    private fun convertReceiptTypeToPrintDocumentType(receiptType: ReceiptType?): Payment.PrintDocument.DocumentType {
        return when (receiptType) {
            ReceiptType.CUSTOMER_TRANSACTION_RECEIPT -> Payment.PrintDocument.DocumentType.CUSTOMER_RECEIPT
            ReceiptType.MERCHANT_TRANSACTION_RECEIPT -> Payment.PrintDocument.DocumentType.MERCHANT_RECEIPT
            // Administration receipts and receipts with no type both map to OTHER. Only the
            // customer and merchant types keep a specific document type.
            ReceiptType.ADMINISTRATION_RECEIPT -> Payment.PrintDocument.DocumentType.OTHER
            null -> Payment.PrintDocument.DocumentType.OTHER
        }
    }

    private fun toPrintDocument(textBlock: TextBlock, receiptType: ReceiptType?): Payment.PrintDocument {
        return Payment.PrintDocument(
            textBlock.map {
                // The line order and the double-width and double-height flags are carried over
                // unchanged for each line.
                Payment.PrintDocument.PrintLine(it.text, it.isDoubleWidth, it.isDoubleHeight)
            },
            convertReceiptTypeToPrintDocumentType(receiptType)
        )
    }

    // Polls the terminal status while the scope is active, one enquiry per interval.
    private fun startStatusEnquiryTask(intervalSeconds: Long) {
        // A new scope with its own SupervisorJob backs this loop, so cancelling enquiryJob stops
        // only this loop. Each call replaces the stored job reference.
        enquiryJob = CoroutineScope(Dispatchers.IO + SupervisorJob()).launch {
            while (isActive) {
                // The lock is held only for one enquiry. The delay below runs outside it, so other
                // holders of the mutex can take it between polls.
                mutex.withLock {
                    // With no connection, the enquiry is skipped, but the loop still waits a full
                    // interval before checking again.
                    connection?.let { connection ->
                        try {
                            StatusEnquiryWorkflow(connection).start(
                                StatusEnquiryWorkflow.Request().apply {
                                    // Each poll asks the terminal to keep its service menu hidden
                                    // and not to report its software version.
                                    terminalServiceMenuHidden = true
                                    sendSoftwareVersion = false
                                }
                            )
                        } catch (e: WorkflowException) {
                            getLogger().error(e.message, e)
                        }
                    }
                }
                // The interval is in seconds and delay takes milliseconds, so 30 becomes 30000 ms.
                // The delay is cancellable, so cancelling the job ends the wait early.
                delay(intervalSeconds * 1000)
            }
        }
    }

    /**
     * This override and the ones after it only delegate to the supertype, so behaviour comes from
     * there.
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
        currency: Currency,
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
        currency: Currency,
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
        currency: Currency,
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
        currency: Currency,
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
        currency: Currency,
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

    inner class Handler(val eventListener: EventListener?) : IntermediateStatusHandler {

        override fun handleIntermediateStatus(descriptionLines: List<String>?) {
            // Null lines become an empty message. The lines are joined with single spaces, so
            // ["Insert", "card"] shows as "Insert card".
            eventListener?.processEvent(Event.ShowMessageEvent((descriptionLines ?: emptyList()).joinToString(" ")))
        }
    }

    inner class PrintQueue : PrintHandler {
        private var documents: MutableList<Payment.PrintDocument> = mutableListOf()

        override fun handlePrintText(textBlock: TextBlock?, receiptType: ReceiptType?) {
            // Blocks with a null text or a null receipt type are dropped, so the null branch of
            // the type mapping is never reached from here.
            if (textBlock != null && receiptType != null) {
                documents.add(toPrintDocument(textBlock, receiptType))
            }
        }

        val printDocuments: List<Payment.PrintDocument>
            get() = documents.toList()
    }

    private fun matchesDiagnosisType(param: String, v: DiagnosisType): Boolean {
        // This is an exact, case-sensitive string match against either the enum name or the string
        // form of number().
        return v.name == param || v.number().toString() == param
    }

    private fun setDiagnosisType(request: DiagnosisWorkflow.Request, value: DiagnosisType) {
        request.diagnosisType = value
    }

}
