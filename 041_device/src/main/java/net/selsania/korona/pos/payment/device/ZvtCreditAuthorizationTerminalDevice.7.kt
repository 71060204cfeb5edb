package net.selsania.korona.pos.payment.device

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import net.selsania.korona.pos.payment.misc.Payment
import net.selsania.korona.pos.payment.misc.ProcessingResult
import net.selsania.korona.pos.payment.misc.model.PaymentFailedException
import net.selsania.korona.pos.zvt.io.ApplicationConnection
import net.selsania.korona.pos.zvt.messages.definitions.ReceiptType
import net.selsania.korona.pos.zvt.workflow.PrintHandler
import net.selsania.korona.pos.zvt.workflow.SoftwareUpdateWorkflow
import net.selsania.korona.pos.zvt.workflow.TextBlock

class ZvtCreditAuthorizationTerminalDevice : CreditAuthorizationTerminalDevice {
    override suspend fun runMaintenance(param: String): ProcessingResult<List<Payment.PrintDocument>> {
        val printQueue = PrintQueue()

        try {
            // The mutex keeps a second call from using the shared connection until this
            // maintenance run finishes.
            return mutex.withLock {
                claimTerminal().exceptionOrNull()?.let { throw PaymentFailedException(it) }

                val swWorkflow = SoftwareUpdateWorkflow(connection)
                val swRequest = SoftwareUpdateWorkflow.Request(param)
                // The workflow runs on the IO dispatcher so its blocking terminal I/O does not
                // hold the caller's thread.
                withContext(Dispatchers.IO) {
                    swWorkflow.start(swRequest)
                }

                ProcessingResult.success(printQueue.printDocuments)
            }
        } catch (exc: Exception) {
            // Any failure, including a failed claim, is rewrapped with the receipts gathered so
            // far, keeping the original message when one exists.
            throw exc.message?.let { PaymentFailedException(it, exc, printQueue.printDocuments) }
                ?: PaymentFailedException(exc, printQueue.printDocuments)
        } finally {
            // a failure while closing must not hide the maintenance result
            runCatching { close() }
        }
    }

    private var connection: ApplicationConnection? = null

    private val mutex = Mutex()

    inner class PrintQueue : PrintHandler {
        private val documents = mutableListOf<Payment.PrintDocument>()

        override fun handlePrintText(textBlock: TextBlock?, receiptType: ReceiptType?) {
            // A block missing its text or receipt type is dropped, not queued.
            if (textBlock != null && receiptType != null) {
                documents += toPrintDocument(textBlock, receiptType)
            }
        }

        // Returns a copy, so later prints never change a list already handed out.
        val printDocuments: List<Payment.PrintDocument>
            get() = documents.toList()
    }
}
