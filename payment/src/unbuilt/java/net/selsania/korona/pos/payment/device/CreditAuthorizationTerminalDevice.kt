/*
 * Defines the contract for a card payment terminal driver. Each operation is a suspend function
 * that implementations supply, paired with an Async default that runs it on GlobalScope through
 * the kotlinx future builder and hands back a CompletableFuture, so callers outside coroutines can
 * use the same logic. The authorize calls return ProcessingResult of Payment.Authorization. The
 * run calls return ProcessingResult of a list of Payment.PrintDocument. The device lifecycle is
 * exposed through start, terminate and the AutoCloseable close. Because the interface is sealed,
 * every direct implementation must sit in this module and package.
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
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Silences unused-member warnings across the interface, since many members may have no caller
 * inside this module.
 */
@Suppress("unused")
sealed interface CreditAuthorizationTerminalDevice : AutoCloseable {
    fun start()
    fun terminate()

    /**
     * The getter has no backing field, so every access calls LoggerFactory.getLogger again. The
     * logger is keyed to the interface class, so implementations that use it log under the
     * interface's name rather than their own.
     */
    val logger: Logger
        get() = LoggerFactory.getLogger(CreditAuthorizationTerminalDevice::class.java)

    /**
     * The eventListener here has no default, unlike the other authorize calls. Callers must pass
     * it, even if only as null.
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
     * GlobalScope.future starts the coroutine at once on the default dispatcher, and no lifecycle
     * scope owns it. An exception thrown by authorizeFinalize completes the future exceptionally,
     * and cancelling the future cancels the coroutine. Arguments are forwarded positionally, so
     * reordering parameters in the suspend function must be mirrored here; currency comes sixth in
     * this pair but third in adjustment and tip.
     */
    fun authorizeFinalizeAsync(
        amountCent: BigInteger,
        originalTransactionNumber: String,
        originalApprovalCode: String?,
        originalSlipNumber: String?,
        accountNumber: String?,
        currency: Currency,
        eventListener: EventListener?
    ): CompletableFuture<ProcessingResult<Payment.Authorization>> = GlobalScope.future {
        authorizeFinalize(
            amountCent, originalTransactionNumber, originalApprovalCode,
            originalSlipNumber, accountNumber, currency, eventListener
        )
    }

    /**
     * The default null for eventListener lives only on this declaration. Kotlin forbids overrides
     * from redeclaring it, so implementations inherit it as is.
     */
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
     * Unlike the suspend version, this wrapper gives eventListener no default, so Java and Kotlin
     * callers must pass it explicitly.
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
    ): CompletableFuture<ProcessingResult<Payment.Authorization>> = GlobalScope.future {
        authorizeAdjustment(
            tipAmountCent, originalTransactionNumber, currency,
            originalApprovalCode, originalSlipNumber, accountNumber, originalAmountCent, eventListener
        )
    }

    /**
     * cashbackAmountCent is nullable while amountCent is required. invoiceNumber is the only
     * required string among the sale's identifiers.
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
     * Forwards all eight arguments in declared order and wraps the result in a CompletableFuture
     * started on GlobalScope.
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
    ): CompletableFuture<ProcessingResult<Payment.Authorization>> = GlobalScope.future {
        authorizeSales(
            amountCent, cashbackAmountCent, currency,
            invoiceNumber, posNumber, cashierNumber, serviceParameter, eventListener
        )
    }

    /**
     * Differs from authorizeAdjustment in signature only by the extra nullable feeAmount, placed
     * just before eventListener.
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
     * This is the only authorize wrapper that keeps a null default for eventListener, so it can be
     * called with one fewer argument than its siblings.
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
    ): CompletableFuture<ProcessingResult<Payment.Authorization>> = GlobalScope.future {
        authorizeTip(
            tipAmountCent, originalTransactionNumber, currency,
            originalApprovalCode, originalSlipNumber, accountNumber, originalAmountCent,
            feeAmount, eventListener
        )
    }

    /**
     * Of the authorize calls, only this one requires the original transaction's time as a kotlinx
     * Instant. It also takes the optional refData, refNumber and processData strings, which are
     * passed through untouched to the implementation.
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

    /**
     * Twelve positional arguments are forwarded. A swap between two adjacent String? parameters
     * would still compile, so the order must be checked by eye.
     */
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
    ): CompletableFuture<ProcessingResult<Payment.Authorization>> = GlobalScope.future {
        authorizeVoid(
            amountCent, originalTransactionNumber, currency,
            originalTransactionDateTime, posNumber, originalApprovalCode, originalSlipNumber,
            accountNumber, refData, refNumber, processData, eventListener
        )
    }

    /**
     * Returns the terminal's output as print documents, which the caller is left to print or
     * store.
     */
    suspend fun runEbtBalance(type: EbtType): ProcessingResult<List<Payment.PrintDocument>>

    fun runEbtBalanceAsync(type: EbtType): CompletableFuture<ProcessingResult<List<Payment.PrintDocument>>> =
        GlobalScope.future {
            runEbtBalance(type)
        }

    /**
     * The only run operation with neither a parameter nor an event listener.
     */
    suspend fun runConfiguration(): ProcessingResult<List<Payment.PrintDocument>>

    fun runConfigurationAsync(): CompletableFuture<ProcessingResult<List<Payment.PrintDocument>>> = GlobalScope.future {
        runConfiguration()
    }

    /**
     * param is a non-null String that is passed through uninterpreted here.
     */
    suspend fun runDiagnosis(param: String, eventListener: EventListener?): ProcessingResult<List<Payment.PrintDocument>>

    fun runDiagnosisAsync(param: String, eventListener: EventListener?): CompletableFuture<ProcessingResult<List<Payment.PrintDocument>>> =
        GlobalScope.future {
            runDiagnosis(param, eventListener)
        }

    /**
     * Progress is reported through the optional eventListener, while the final output arrives as
     * print documents.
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
     * Unlike runDiagnosis, this takes no event listener, so callers get no intermediate events.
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
     * Abort the current ongoing workflow.
     */
    suspend fun abortCurrentWorkflow(): ProcessingResult<Unit>

    /**
     * Redeclared without a body, so each implementation must provide it. The device then works
     * with Kotlin use blocks and Java try-with-resources.
     */
    override fun close()
}
