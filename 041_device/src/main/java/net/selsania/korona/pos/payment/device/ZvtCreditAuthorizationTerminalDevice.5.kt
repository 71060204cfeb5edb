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
import net.selsania.korona.pos.zvt.messages.definitions.ReceiptType
import net.selsania.korona.pos.zvt.workflow.EndOfDayWorkflow
import net.selsania.korona.pos.zvt.workflow.IntermediateStatusHandler
import net.selsania.korona.pos.zvt.workflow.PrintHandler
import net.selsania.korona.pos.zvt.workflow.TextBlock

class ZvtCreditAuthorizationTerminalDevice(private val terminalPassword: String) : CreditAuthorizationTerminalDevice {

    private var connection: ApplicationConnection? = null

    private val mutex = Mutex()

    inner class Handler(val eventListener: EventListener?) : IntermediateStatusHandler {

        override fun handleIntermediateStatus(descriptionLines: List<String>?) {
            // Forwards the terminal's status lines to the listener as one message.
            eventListener?.processEvent(Event.ShowMessageEvent(descriptionLines.orEmpty().joinToString(separator = " ")))
        }
    }

    inner class PrintQueue : PrintHandler {
        private var documents: MutableList<Payment.PrintDocument> = mutableListOf()

        override fun handlePrintText(textBlock: TextBlock?, receiptType: ReceiptType?) {
            // Blocks missing either text or receipt type are dropped.
            if (textBlock != null && receiptType != null)
                documents.add(toPrintDocument(textBlock, receiptType))
        }

        /**
         * Returns a copy, so later prints do not change a list already handed out.
         */
        fun getPrintDocuments(): List<Payment.PrintDocument> = documents.toList()
    }

    override suspend fun runEndOfDay(eventListener: EventListener?): ProcessingResult<List<Payment.PrintDocument>> {
        // Created outside the try so the catch block can attach receipts printed before a failure.
        val printQueue = PrintQueue()
        try {
            // The mutex lets only one end-of-day run use the connection at a time.
            return mutex.withLock {
                // If the terminal cannot be claimed, the workflow never starts.
                claimTerminal().exceptionOrNull()?.let { reason ->
                    throw PaymentFailedException(reason)
                }

                val workflow = EndOfDayWorkflow(connection, Handler(eventListener), printQueue)
                with(EndOfDayWorkflow.Request()) {
                    setPassword(terminalPassword)
                    withContext(Dispatchers.IO) {
                        workflow.runEndOfDayWorkflow(this@with)
                    }
                }
                ProcessingResult.success(printQueue.getPrintDocuments())
            }
        } catch (e: Exception) {
            // Every exception, including the one thrown for a failed claim, is rethrown as
            // PaymentFailedException carrying the documents collected so far; its message is
            // reused when present.
            e.message?.let { reason -> throw PaymentFailedException(reason, e, printQueue.getPrintDocuments()) } ?: throw PaymentFailedException(e, printQueue.getPrintDocuments())
        } finally {
            // Errors while closing must not hide the result or the original failure.
            runCatching { close() }
        }
    }

}
