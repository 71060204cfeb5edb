/*
 * Defines the contract every card payment terminal driver in this module must meet: sales, tip,
 * adjustment, finalize and void authorizations, plus EBT balance, configuration, diagnosis,
 * end-of-day, initialization, maintenance and receipt-reprint runs. Implementations supply each
 * operation as a suspend function. Each of these, except abortCurrentWorkflow, is paired with a
 * default Async method that launches it with GlobalScope.future and returns a CompletableFuture,
 * so code that is not running in a coroutine, such as Java code, can call it. Authorizations come
 * back as ProcessingResult of Payment.Authorization, and the run operations as ProcessingResult of
 * a list of print documents. Devices are released through the suspending close inherited from
 * SuspendAutoCloseable.
 */
package net.selsania.korona.pos.payment.device

import com.ionspin.kotlin.bignum.integer.BigInteger
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.future.future
import kotlinx.datetime.Instant
import net.selsania.korona.pos.payment.misc.Currency
import net.selsania.korona.pos.payment.misc.EbtType
import net.selsania.korona.pos.payment.misc.EventListener
import net.selsania.korona.pos.payment.misc.Payment
import net.selsania.korona.pos.payment.misc.ProcessingResult
import net.selsania.korona.pos.payment.util.SuspendAutoCloseable
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Being sealed, direct implementations must live in this same module and package, so a when over
 * the device type can be exhaustive.
 */
sealed interface CreditAuthorizationTerminalDevice : SuspendAutoCloseable {
    /**
     * Declared with a getter, so LoggerFactory is asked for the logger on each access, and the
     * logger is named after this interface rather than the implementing class.
     */
    val logger: Logger get() = LoggerFactory.getLogger(CreditAuthorizationTerminalDevice::class.java)

    fun start()
    /**
     * Redeclared from SuspendAutoCloseable; it suspends, so it must be called from a coroutine.
     */
    override suspend fun close()
    fun terminate()

    suspend fun authorizeAdjustment(
        tipAmountCent: BigInteger,
        originalTransactionNumber: String,
        currency: Currency,
        originalApprovalCode: String?,
        originalSlipNumber: String?,
        accountNumber: String?,
        originalAmountCent: BigInteger?,
        eventListener: EventListener? = null
    ): ProcessingResult<Payment.Authorization>

    /**
     * Unlike authorizeAdjustment, eventListener has no default here, so it must be passed, even as
     * null. The coroutine runs in GlobalScope on Dispatchers.Default and is not tied to any caller
     * scope. Cancelling the returned future cancels the coroutine, and an exception thrown by
     * authorizeAdjustment completes the future exceptionally.
     */
    fun authorizeAdjustmentAsync(
        tipAmountCent: BigInteger,
        originalTransactionNumber: String,
        currency: Currency,
        originalApprovalCode: String?,
        originalSlipNumber: String?,
        accountNumber: String?,
        originalAmountCent: BigInteger?,
        eventListener: EventListener?
    ): CompletableFuture<ProcessingResult<Payment.Authorization>> =
        GlobalScope.future {
            // Arguments are forwarded by position. Several neighbouring parameters share the type
            // String?, so reordering either signature would still compile but would send values
            // into the wrong fields.
            authorizeAdjustment(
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

    /**
     * Here currency comes after accountNumber, not third as in authorizeAdjustment and
     * authorizeTip, so callers cannot copy argument lists between these methods.
     */
    suspend fun authorizeFinalize(
        amountCent: BigInteger,
        originalTransactionNumber: String,
        originalApprovalCode: String?,
        originalSlipNumber: String?,
        accountNumber: String?,
        currency: Currency,
        eventListener: EventListener?
    ): ProcessingResult<Payment.Authorization>

    /**
     * eventListener has no default in either this wrapper or the suspend method, so callers always
     * pass it.
     */
    fun authorizeFinalizeAsync(
        amountCent: BigInteger,
        originalTransactionNumber: String,
        originalApprovalCode: String?,
        originalSlipNumber: String?,
        accountNumber: String?,
        currency: Currency,
        eventListener: EventListener?
    ): CompletableFuture<ProcessingResult<Payment.Authorization>> =
        GlobalScope.future {
            authorizeFinalize(
                amountCent,
                originalTransactionNumber,
                originalApprovalCode,
                originalSlipNumber,
                accountNumber,
                currency,
                eventListener
            )
        }

    /**
     * Only amountCent, currency and invoiceNumber are required. A null cashbackAmountCent or
     * posNumber leaves the choice of behaviour to the implementation.
     */
    suspend fun authorizeSales(
        amountCent: BigInteger,
        cashbackAmountCent: BigInteger?,
        currency: Currency,
        invoiceNumber: String,
        posNumber: String?,
        cashierNumber: String?,
        serviceParameter: String?,
        eventListener: EventListener? = null
    ): ProcessingResult<Payment.Authorization>

    /**
     * Same forwarding pattern as the other wrappers. The Async form drops the null default on
     * eventListener.
     */
    fun authorizeSalesAsync(
        amountCent: BigInteger,
        cashbackAmountCent: BigInteger?,
        currency: Currency,
        invoiceNumber: String,
        posNumber: String?,
        cashierNumber: String?,
        serviceParameter: String?,
        eventListener: EventListener?
    ): CompletableFuture<ProcessingResult<Payment.Authorization>> =
        GlobalScope.future {
            authorizeSales(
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

    /**
     * Takes the same parameters as authorizeAdjustment, plus feeAmount, which is placed just
     * before eventListener.
     */
    suspend fun authorizeTip(
        tipAmountCent: BigInteger,
        originalTransactionNumber: String,
        currency: Currency,
        originalApprovalCode: String?,
        originalSlipNumber: String?,
        accountNumber: String?,
        originalAmountCent: BigInteger?,
        feeAmount: BigInteger?,
        eventListener: EventListener? = null
    ): ProcessingResult<Payment.Authorization>

    /**
     * The only Async wrapper that keeps a null default for eventListener, matching its suspend
     * counterpart.
     */
    fun authorizeTipAsync(
        tipAmountCent: BigInteger,
        originalTransactionNumber: String,
        currency: Currency,
        originalApprovalCode: String?,
        originalSlipNumber: String?,
        accountNumber: String?,
        originalAmountCent: BigInteger?,
        feeAmount: BigInteger?,
        eventListener: EventListener? = null
    ): CompletableFuture<ProcessingResult<Payment.Authorization>> =
        GlobalScope.future {
            // feeAmount must stay in the eighth position to line up with authorizeTip. Both it and
            // originalAmountCent are BigInteger?, so swapping them would compile without error.
            authorizeTip(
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

    /**
     * Needs the original transaction time as an Instant in addition to its number. The refData,
     * refNumber and processData strings are passed through to the implementation unchanged.
     */
    suspend fun authorizeVoid(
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
        eventListener: EventListener? = null
    ): ProcessingResult<Payment.Authorization>

    fun authorizeVoidAsync(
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
    ): CompletableFuture<ProcessingResult<Payment.Authorization>> =
        GlobalScope.future {
            // All twelve arguments are forwarded in declaration order. Eight of them are String?,
            // so this call is the easiest one to misalign when editing.
            authorizeVoid(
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

    /**
     * Takes no event listener, unlike most other run operations, so no progress callbacks can be
     * requested through this contract.
     */
    suspend fun runEbtBalance(type: EbtType): ProcessingResult<List<Payment.PrintDocument>>

    fun runEbtBalanceAsync(type: EbtType): CompletableFuture<ProcessingResult<List<Payment.PrintDocument>>> =
        GlobalScope.future {
            runEbtBalance(type)
        }

    /**
     * Has no parameters at all, so everything it uses must already be held by the implementation.
     */
    suspend fun runConfiguration(): ProcessingResult<List<Payment.PrintDocument>>

    fun runConfigurationAsync(): CompletableFuture<ProcessingResult<List<Payment.PrintDocument>>> =
        GlobalScope.future {
            runConfiguration()
        }

    /**
     * param is a required free-form string whose meaning is left to each implementation.
     */
    suspend fun runDiagnosis(param: String, eventListener: EventListener?): ProcessingResult<List<Payment.PrintDocument>>

    fun runDiagnosisAsync(param: String, eventListener: EventListener?): CompletableFuture<ProcessingResult<List<Payment.PrintDocument>>> =
        GlobalScope.future {
            runDiagnosis(param, eventListener)
        }

    /**
     * Like the other run operations, any printable output is returned as a list of print documents
     * rather than printed here.
     */
    suspend fun runEndOfDay(eventListener: EventListener?): ProcessingResult<List<Payment.PrintDocument>>

    fun runEndOfDayAsync(eventListener: EventListener?): CompletableFuture<ProcessingResult<List<Payment.PrintDocument>>> =
        GlobalScope.future {
            runEndOfDay(eventListener)
        }

    suspend fun runInitialization(eventListener: EventListener?): ProcessingResult<List<Payment.PrintDocument>>

    fun runInitializationAsync(eventListener: EventListener?): CompletableFuture<ProcessingResult<List<Payment.PrintDocument>>> =
        GlobalScope.future {
            runInitialization(eventListener)
        }

    /**
     * Like runDiagnosis, it takes a required string parameter but no event listener.
     */
    suspend fun runMaintenance(param: String): ProcessingResult<List<Payment.PrintDocument>>

    fun runMaintenanceAsync(param: String): CompletableFuture<ProcessingResult<List<Payment.PrintDocument>>> =
        GlobalScope.future {
            runMaintenance(param)
        }

    suspend fun runRepeatReceipt(eventListener: EventListener?): ProcessingResult<List<Payment.PrintDocument>>

    fun runRepeatReceiptAsync(eventListener: EventListener?): CompletableFuture<ProcessingResult<List<Payment.PrintDocument>>> =
        GlobalScope.future {
            runRepeatReceipt(eventListener)
        }

    /**
     * The only operation without an Async wrapper. It returns ProcessingResult of Unit, so success
     * or failure is reported without a payload.
     */
    suspend fun abortCurrentWorkflow(): ProcessingResult<Unit>
}
