package net.selsania.korona.pos.payment.device

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import net.selsania.korona.pos.payment.misc.Event
import net.selsania.korona.pos.payment.misc.EventListener
import net.selsania.korona.pos.payment.misc.Payment
import net.selsania.korona.pos.payment.misc.ProcessingResult
import net.selsania.korona.pos.payment.misc.model.PaymentFailedException
import net.selsania.korona.pos.zvt.io.ApplicationConnection
import net.selsania.korona.pos.zvt.messages.definitions.CardOutputDirection
import net.selsania.korona.pos.zvt.messages.definitions.CardReaderActivation
import net.selsania.korona.pos.zvt.messages.definitions.ReceiptType
import net.selsania.korona.pos.zvt.workflow.IntermediateStatusHandler
import net.selsania.korona.pos.zvt.workflow.PrintHandler
import net.selsania.korona.pos.zvt.workflow.RepeatReceiptWorkflow
import net.selsania.korona.pos.zvt.workflow.TextBlock
import net.selsania.korona.pos.zvt.workflow.Workflow

class ZvtCreditAuthorizationTerminalDevice(private val terminalPassword: String) :
    CreditAuthorizationTerminalDevice {

    private val mutex = Mutex()

    private var connection: ApplicationConnection? = null

    private var currentWorkflowRequest: Workflow.NonBlockingSend<*>? = null

    override suspend fun runRepeatReceipt(eventListener: EventListener?): ProcessingResult<List<Payment.PrintDocument>> {

        // Created outside the try so the catch can attach receipts collected before a failure.
        val printQueue = PrintQueue()
        try {
            // Only one repeat-receipt run holds the terminal at a time.
            return mutex.withLock {
                claimTerminal().exceptionOrNull()?.let { throw PaymentFailedException(it) }

                val workflow = RepeatReceiptWorkflow(connection, Handler(eventListener), printQueue)
                val request = RepeatReceiptWorkflow.Request().apply {
                    setPassword(terminalPassword)
                    setSendStatusInformation(false)
                }

                // The terminal exchange runs on the IO dispatcher instead of the caller's thread.
                withContext(Dispatchers.IO) {
                    workflow.sendReceiptRequest(request)
                }

                ProcessingResult.success(printQueue.printDocuments)
            }
        } catch (e: Exception) {
            // Keeps the cause's message when it has one; either way, documents printed so far
            // travel with the exception.
            throw e.message?.let { PaymentFailedException(it, e, printQueue.printDocuments) }
                ?: PaymentFailedException(e, printQueue.printDocuments)
        } finally {
            // Closes after success and failure alike; runCatching stops a close error from
            // replacing the result or the original exception.
            runCatching { close() }
        }
    }

    override suspend fun abortCurrentWorkflow(): ProcessingResult<Unit> {
        return try {
            val abortRequest = Workflow.AbortRequest(
                CardOutputDirection.CARD_OUTPUT_OUTWARDS,
                CardReaderActivation.ACTIVATE_CARD_READER
            )
            // With no workflow in progress this does nothing and still reports success.
            currentWorkflowRequest?.abort(abortRequest)
            ProcessingResult.success(Unit)
        } catch (e: Exception) {
            ProcessingResult.failure(e)
        }
    }

    override fun start() {

    }

    override fun terminate() {

    }

    inner class Handler(val eventListener: EventListener?) :
            IntermediateStatusHandler {
        override fun handleIntermediateStatus(descriptionLines: List<String>?) {
            eventListener?.processEvent(
                Event.ShowMessageEvent(
                    descriptionLines.orEmpty().joinToString(separator = " ")
                )
            )
        }
    }

    inner class PrintQueue : PrintHandler {
        private var documents = mutableListOf<Payment.PrintDocument>()

        override fun handlePrintText(textBlock: TextBlock?, receiptType: ReceiptType?) {
            // Blocks missing text or receipt type are dropped.
            if (textBlock == null || receiptType == null) return

            documents.add(toPrintDocument(textBlock, receiptType))
        }

        val printDocuments: List<Payment.PrintDocument>
            get() = documents.toList()
    }
}
