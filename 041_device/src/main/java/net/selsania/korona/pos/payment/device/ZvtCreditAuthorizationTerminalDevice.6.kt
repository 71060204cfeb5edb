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
import net.selsania.korona.pos.zvt.workflow.InitialisationWorkflow
import net.selsania.korona.pos.zvt.workflow.IntermediateStatusHandler
import net.selsania.korona.pos.zvt.workflow.PrintHandler
import net.selsania.korona.pos.zvt.workflow.TextBlock

@Suppress("unused")
class ZvtCreditAuthorizationTerminalDevice :
    CreditAuthorizationTerminalDevice {

    // Settings
    private val terminalPassword: String

    // Current connection state
    private val mutex = Mutex()
    private var connection: ApplicationConnection? = null

    override suspend fun runInitialization(eventListener: EventListener?): ProcessingResult<List<Payment.PrintDocument>> {
        // Print queue
        val printQueue = PrintQueue()

        // Execute operation
        return try {
            // Holding the mutex through the whole workflow makes a second initialization wait
            // until this one has finished with the connection.
            mutex.withLock {
                // Create terminal connection
                claimTerminal().onFailure {
                    // This is rethrown by the catch below, with an empty document list at this
                    // point.
                    throw PaymentFailedException(it)
                }

                // Execute workflow
                val initialisationWorkflow =
                    InitialisationWorkflow(this.connection, Handler(eventListener), printQueue)
                val request =
                    InitialisationWorkflow.Request(this@ZvtCreditAuthorizationTerminalDevice.terminalPassword)
                withContext(Dispatchers.IO) {
                    initialisationWorkflow.execute(request)
                }

                // Return execution result
                ProcessingResult.success(printQueue.printDocuments)
            }
        } catch (e: Exception) {
            // Any failure, including one from claiming the terminal, is rethrown with the
            // documents printed so far, so partial receipts are not lost. The original message is
            // kept when it has one.
            throw e.message?.let { PaymentFailedException(it, e, printQueue.printDocuments) }
                ?: PaymentFailedException(e, printQueue.printDocuments)
        } finally {
            // Close terminal, ignoring any failure while closing
            runCatching { close() }
        }
    }


    /* Helper classes */

    inner class Handler(val eventListener: EventListener?) : IntermediateStatusHandler {
        override fun handleIntermediateStatus(descriptionLines: List<String>?) {
            // Null lines give an empty message, and lines are joined with spaces, e.g. ["Insert",
            // "card"] becomes "Insert card".
            eventListener?.processEvent(Event.ShowMessageEvent(
                (descriptionLines ?: emptyList()).joinToString(
                    " ",
                )
            ))
        }
    }

    inner class PrintQueue : PrintHandler {
        private val documents = mutableListOf<Payment.PrintDocument>()

        override fun handlePrintText(textBlock: TextBlock?, receiptType: ReceiptType?) {
            // A block missing its text or its receipt type is dropped without notice.
            if (textBlock != null && receiptType != null) {
                documents.add(toPrintDocument(textBlock, receiptType))
            }
        }

        /**
         * This returns a snapshot, so later print text does not change a list already handed out.
         */
        val printDocuments: List<Payment.PrintDocument>
            get() = documents.toList()
    }

}
