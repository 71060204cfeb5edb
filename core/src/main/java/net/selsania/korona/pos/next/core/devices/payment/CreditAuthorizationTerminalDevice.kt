/*
 * Defines the contract for a payment-terminal device. Authorization calls return a Result that
 * wraps a serializable Authorization, and the terminal's own actions return a ProcessingResult
 * holding print documents. Terminal events reach the device through the default listener, which
 * runs its message and finish handling under one companion mutex. Because the mutex lives in the
 * companion, every implementing device shares it. The companion also holds ready-made failure
 * results, and a lookup that gets the DeviceManager from Koin by the PosNext qualifier and asks it
 * for this POS's terminal-category device.
 */
package net.selsania.korona.pos.next.core.devices.payment

import cloud.apiv3.model.serializer.OffsetDateTimeSerializer
import java.math.BigDecimal
import java.math.BigInteger
import java.time.OffsetDateTime
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.payment.Payment
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.data.serialize.BigIntegerSerializer
import net.selsania.korona.pos.next.core.devices.Device
import net.selsania.korona.pos.next.core.exceptions.PaymentFailedException
import net.selsania.korona.pos.next.core.manager.DeviceManager
import net.selsania.korona.pos.next.model.core.MessageKey
import net.selsania.korona.pos.payment.misc.Event
import net.selsania.korona.pos.payment.misc.EventListener
import net.selsania.korona.pos.payment.misc.ProcessingResult
import org.koin.java.KoinJavaComponent
import org.slf4j.Logger
import org.slf4j.LoggerFactory

interface CreditAuthorizationTerminalDevice : Device {

    val posId: UUID
    val posNext: PosNext
    /**
     * This is a getter rather than a stored field, so each access calls LoggerFactory.getLogger
     * again. Using the runtime class means log lines carry the implementing device's class name,
     * not this interface's.
     */
    val logger: Logger get() = LoggerFactory.getLogger(this::class.java)

    /**
     * Each access builds a new listener. ShowMessageEvent and ExecutionFinishedEvent are handled and
     * every other event is ignored. The message is shown in a fresh IO scope that nothing cancels, so the listener
     * returns without waiting for it.
     */
    val defaultEventListener: EventListener
        get() = object : EventListener {
            // Returns at once for every event type; the real work happens in the coroutines
            // launched below.
            override fun processEvent(event: Event) {
                when (event) {
                    is Event.ShowMessageEvent -> CoroutineScope(Dispatchers.IO).launch(start = CoroutineStart.UNDISPATCHED) {
                        // If the mutex is free, withLock does not suspend, so the code would still
                        // be on the caller's thread. The inner withContext moves the show-message
                        // call onto the IO dispatcher in either case.
                        defaultEventListenerMutex.withLock { withContext(Dispatchers.IO) { this@CreditAuthorizationTerminalDevice.defaultEventListenerShowMessage(event) } }
                    }
                    // A finished run clears the terminal messages and marks the listener idle.
                    is Event.ExecutionFinishedEvent -> CoroutineScope(Dispatchers.IO).launch(start = CoroutineStart.UNDISPATCHED) {
                        defaultEventListenerMutex.withLock { withContext(Dispatchers.IO) { this@CreditAuthorizationTerminalDevice.defaultEventListenerIdle() } }
                    }
                    else -> {}
                }
            }
        }

    /**
     * The category of the device.
     */
    override val category: Device.Category get() = Device.Category.CREDIT_AUTHORIZATION_TERMINAL

    /**
     * Authorizes a payment with the credit authorization terminal.
     */
    suspend fun authorizePayment(
        payment: Payment,
        salesTransaction: SalesTransaction,
        cashierNumber: String? = null,
        serviceParameter: String? = null,
    ): Result<Authorization>

    /**
     * Authorizes a payment adjustment with the credit authorization terminal.
     */
    suspend fun authorizeAdjustment(
        newPayment: Payment,
        oldPayment: Payment,
        salesTransaction: SalesTransaction,
        cashierNumber: String? = null,
    ): Result<Authorization>

    /**
     * Authorizes a reversal with the credit authorization terminal.
     */
    suspend fun authorizeReversal(
        newPayment: Payment,
        oldPayment: Payment,
        salesTransaction: SalesTransaction,
        cashierNumber: String? = null,
    ): Result<Authorization>

    /**
     * Authorizes a tip with the credit authorization terminal.
     */
    suspend fun authorizeTip(
        tipAmount: BigDecimal,
        oldPayment: Payment,
        salesTransaction: SalesTransaction,
        cashierNumber: String? = null,
    ): Result<Authorization>

    /**
     * These maintenance runs return print documents of the payment library's own
     * Payment.PrintDocument type, not the Authorization.PrintDocument declared below.
     */
    suspend fun runEndOfDay(): ProcessingResult<List<net.selsania.korona.pos.payment.misc.Payment.PrintDocument>>
    suspend fun runDiagnosis(param: String): ProcessingResult<List<net.selsania.korona.pos.payment.misc.Payment.PrintDocument>>
    suspend fun runRepeatReceipt(): ProcessingResult<List<net.selsania.korona.pos.payment.misc.Payment.PrintDocument>>
    suspend fun runInitialization(): ProcessingResult<List<net.selsania.korona.pos.payment.misc.Payment.PrintDocument>>
    suspend fun runConfiguration(): ProcessingResult<List<net.selsania.korona.pos.payment.misc.Payment.PrintDocument>>
    suspend fun runMaintenance(param: String): ProcessingResult<List<net.selsania.korona.pos.payment.misc.Payment.PrintDocument>>
    suspend fun runEbtBalanceCash(): ProcessingResult<List<net.selsania.korona.pos.payment.misc.Payment.PrintDocument>>
    suspend fun runEbtBalanceFoodStamp(): ProcessingResult<List<net.selsania.korona.pos.payment.misc.Payment.PrintDocument>>
    /**
     * Yields no data on success; only the success or failure of the abort request is reported.
     */
    suspend fun abortCurrentProcess(): ProcessingResult<Unit>

    /**
     * Amounts are whole cents held as BigInteger. When decoding, dateTime, final, tipAmountCent,
     * transactionType and printDocuments must be present because they have no defaults. Every
     * other field falls back to null when it is absent.
     */
    @Serializable
    data class Authorization(
        val accountNumber: String? = null,
        val additionalSecurityInformation: String? = null,
        val approvalCode: String? = null,
        val cardCompanyId: String? = null,
        val cardCompanyName: String? = null,
        @Serializable(with = OffsetDateTimeSerializer::class) val dateTime: OffsetDateTime,
        val final: Boolean,
        @Serializable(with = BigIntegerSerializer::class) val settledAmountCent: BigInteger? = null,
        val slipNumber: String? = null,
        val terminalId: String? = null,
        @Serializable(with = BigIntegerSerializer::class) val tipAmountCent: BigInteger,
        val transactionNumber: String? = null,
        val transactionType: TransactionType,
        @Serializable(with = BigIntegerSerializer::class) val remainingCardAmount: BigInteger? = null,
        val printDocuments: List<PrintDocument>,
    ) {
        @Serializable
        data class PrintDocument(
            val type: Type,
            val printLines: List<PrintableLine>,
        ) {
            enum class Type {
                CUSTOMER_RECEIPT,
                MERCHANT_RECEIPT,
                OTHER
            }

            /**
             * This is a sealed serializable interface, so kotlinx.serialization encodes each line
             * as PrintLine or Barcode and can tell them apart again when decoding.
             */
            @Serializable
            sealed interface PrintableLine {
                val line: String
                val bold: Boolean
                fun toPrinterHTML(): String
            }

            @Serializable
            data class PrintLine(
                override val line: String,
                override val bold: Boolean,
            ) : PrintableLine {
                /**
                 * Example: PrintLine("TOTAL 12.50", bold = true) renders as <b>TOTAL 12.50</b>,
                 * and the same line with bold = false renders as plain TOTAL 12.50.
                 */
                override fun toPrinterHTML() =
                    if (bold) "<b>$line</b>" else line
            }

            @Serializable
            data class Barcode(
                override val line: String,
                override val bold: Boolean = false,
            ) : PrintableLine {
                /**
                 * The bold flag is ignored here. Barcode("4711") always renders as
                 * <barcode>4711</barcode>.
                 */
                override fun toPrinterHTML() =
                    "<barcode>$line</barcode>"
            }

            /**
             * Joins the rendered lines with <br> and wraps them in one paragraph. Example: a bold
             * line A followed by barcode 1 gives <p><b>A</b><br><barcode>1</barcode></p>. An empty
             * printLines list gives <p></p>.
             */
            fun toPrinterHTML(): String = "<p>${printLines.joinToString("<br>") { it.toPrinterHTML() }}</p>"
        }

        enum class TransactionType {
            PRE_AUTH,
            REFUND,
            SALES,
            VOID,
        }
    }

    /**
     * Each entry has the same name as one of the run methods or abortCurrentProcess above.
     */
    @Serializable
    enum class PaymentTerminalActionType {
        END_OF_DAY,
        DIAGNOSIS,
        REPEAT_RECEIPT,
        INITIALIZATION,
        CONFIGURATION,
        MAINTENANCE,
        EBT_BALANCE_CASH,
        EBT_BALANCE_FOOD_STAMP,
        ABORT_CURRENT_PROCESS,
    }

    companion object {

        // Queues the default listener's work in the order the events arrive.
        private val defaultEventListenerMutex = Mutex()

        /**
         * Result<Nothing> can be assigned to any Result<T>, so an implementer can return this
         * value directly from an authorize method. Every call returns this same failure and the
         * same exception instance.
         */
        val notImplemented: Result<Nothing> = Result.failure(
            PaymentFailedException(
                "Method not implemented currently",
                MessageKey.NOT_SUPPORTED,
            ),
        )

        /**
         * Carries the same MessageKey.NOT_SUPPORTED as notImplemented; only the exception message
         * text differs.
         */
        val notSupported: Result<Nothing> = Result.failure(
            PaymentFailedException(
                "Method not supported currently",
                MessageKey.NOT_SUPPORTED,
            ),
        )

        /**
         * A shared failure result, built once and returned as-is by any implementer that uses it.
         */
        val deviceNotInitialized: Result<Nothing> = Result.failure(
            PaymentFailedException(
                "Device not initialized properly",
                MessageKey.DEVICE_NOT_INITIALIZED_PROPERLY,
            ),
        )

        /**
         * Finds a [CreditAuthorizationTerminalDevice] for a given [PosNext] instance and POS id.
         */
        suspend fun findCreditAuthorizationTerminalDevice(
            posNext: PosNext,
            posId: UUID,
        ): CreditAuthorizationTerminalDevice? {
            // The qualifier taken from posNext selects the DeviceManager bound to that PosNext
            // instance. Calling .value resolves the lazy injection immediately.
            val deviceManager = KoinJavaComponent.inject<DeviceManager>(DeviceManager::class.java, qualifier = posNext.qualifier)
                .value
            // The safe cast returns null when no device is found for the category, or when the
            // device found does not implement this interface.
            return deviceManager.findDeviceForPOSByCategory(posId, Device.Category.CREDIT_AUTHORIZATION_TERMINAL) as? CreditAuthorizationTerminalDevice
        }
    }
}
