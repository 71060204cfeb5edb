package net.selsania.korona.pos.payment.device

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlin.NotImplementedError
import net.selsania.korona.pos.payment.misc.EbtType
import net.selsania.korona.pos.payment.misc.Event
import net.selsania.korona.pos.payment.misc.EventListener
import net.selsania.korona.pos.payment.misc.Payment
import net.selsania.korona.pos.payment.misc.ProcessingResult
import net.selsania.korona.pos.payment.misc.model.PaymentFailedException
import net.selsania.korona.pos.zvt.io.ApplicationConnection
import net.selsania.korona.pos.zvt.messages.definitions.DiagnosisType
import net.selsania.korona.pos.zvt.messages.definitions.ReceiptType
import net.selsania.korona.pos.zvt.workflow.DiagnosisWorkflow
import net.selsania.korona.pos.zvt.workflow.IntermediateStatusHandler
import net.selsania.korona.pos.zvt.workflow.PrintHandler
import net.selsania.korona.pos.zvt.workflow.TextBlock

class ZvtCreditAuthorizationTerminalDevice : CreditAuthorizationTerminalDevice {
    private val mutex = Mutex()
    private var connection: ApplicationConnection? = null

    override suspend fun runEbtBalance(type: EbtType): ProcessingResult<List<Payment.PrintDocument>> =
        ProcessingResult.failure(NotImplementedError())

    override suspend fun runConfiguration(): ProcessingResult<List<Payment.PrintDocument>> =
        ProcessingResult.failure(NotImplementedError())

    override suspend fun runDiagnosis(
        param: String,
        eventListener: EventListener?,
    ): ProcessingResult<List<Payment.PrintDocument>> {
        // This is created outside the try so the catch block can still reach documents printed
        // before a failure.
        val printQueue = PrintQueue()

        return try {
            // The lock serializes runs, since they share the connection field.
            mutex.withLock {
                // This exception is caught below and wrapped again with the printed documents.
                claimTerminal().onFailure { throw PaymentFailedException(it) }

                val diagnosisWorkflow = DiagnosisWorkflow(connection, Handler(eventListener), printQueue)
                val diagnosisRequest = DiagnosisWorkflow.Request()

                // Pick the diagnosis type whose name matches the parameter, ignoring case
                DiagnosisType.entries.find { v ->
                    v.name.equals(param, ignoreCase = true)
                }?.let { v ->
                    when (v) {
                        DiagnosisType.END_OF_DAY -> diagnosisRequest.endOfDay()
                        DiagnosisType.END_OF_SHIFT -> diagnosisRequest.endOfShift()
                        DiagnosisType.INITIALIZATION -> diagnosisRequest.initialization()
                        DiagnosisType.PRINTER_STATUS -> diagnosisRequest.printerStatus()
                    }
                }

                withContext(Dispatchers.IO) { diagnosisWorkflow.runDiagnosisWorkflow(diagnosisRequest) }

                ProcessingResult.success(printQueue.printDocuments)
            }
        } catch (e: Exception) {
            // A non-null message is kept as the failure text. Either way the documents printed
            // before the failure travel with the exception.
            e.message?.let { throw PaymentFailedException(it, e, printQueue.printDocuments) }
            throw PaymentFailedException(e, printQueue.printDocuments)
        } finally {
            // Errors from close are dropped so they never replace the result or the exception
            // already in flight.
            runCatching { close() }
        }
    }

    inner class Handler(val eventListener: EventListener?) : IntermediateStatusHandler {
        override fun handleIntermediateStatus(descriptionLines: List<String>?) {
            // Null lines give an empty message. Lines are joined by spaces, e.g. ["Insert",
            // "card"] gives "Insert card".
            eventListener?.processEvent(
                Event.ShowMessageEvent((descriptionLines ?: emptyList()).joinToString(" "))
            )
        }
    }

    inner class PrintQueue : PrintHandler {
        private var documents: MutableList<Payment.PrintDocument> = ArrayList()

        override fun handlePrintText(textBlock: TextBlock?, receiptType: ReceiptType?) {
            textBlock.let { nonNullTextBlock ->
                receiptType.let { nonNullReceiptType ->
                    if (nonNullTextBlock != null && nonNullReceiptType != null) {
                        // A block whose text or receipt type is null is dropped.
                        documents.add(toPrintDocument(nonNullTextBlock, nonNullReceiptType))
                    }
                }
            }
        }

        /**
         * This returns a copy, so documents added later do not change a list already handed out.
         */
        val printDocuments: List<Payment.PrintDocument>
            get() = documents.toList()
    }
}
