/*
 * Implements the credit authorization terminal contract for one device type by answering every
 * request with a failed result rather than reaching any terminal. Every authorization (finalize,
 * adjustment, sales, tip, void), every run operation (diagnosis, end of day, initialization,
 * maintenance, repeat receipt, EBT balance, configuration) and abortCurrentWorkflow returns
 * ProcessingResult.failure holding a fresh NotImplementedError, and none of them reads its
 * arguments. The CompletableFuture variants pass their arguments unchanged to the interface
 * defaults. start, terminate and close do nothing, and no fields exist, so calls share no state
 * and need no particular order.
 */
package net.selsania.korona.pos.payment.device

import com.ionspin.kotlin.bignum.integer.BigInteger

import java.util.concurrent.CompletableFuture

import kotlinx.datetime.Instant

import net.selsania.korona.pos.payment.misc.Currency
import net.selsania.korona.pos.payment.misc.EbtType
import net.selsania.korona.pos.payment.misc.EventListener
import net.selsania.korona.pos.payment.misc.Payment
import net.selsania.korona.pos.payment.misc.ProcessingResult

import org.slf4j.Logger

/**
 * Keeps no fields of its own, and every result below is built fresh on each call, so nothing
 * carries over from one request to the next.
 */
public class EconduitCreditAuthorizationTerminalDevice : CreditAuthorizationTerminalDevice {
    /**
     * Re-exposes the interface's default logger by reading super on every access instead of
     * storing one here; no method in this class writes to it.
     */
    override val logger: Logger
        get() = super.logger

    /**
     * Does nothing, so the authorization methods fail in the same way whether or not start ran
     * first.
     */
    override fun start() {
    }

    /**
     * Empty like start, so it may be called repeatedly or without a preceding start.
     */
    override fun terminate() {
    }

    /**
     * Parameter order differs from the other authorization calls: currency comes after
     * accountNumber instead of third, which matters when editing the positional forwarding in
     * authorizeFinalizeAsync.
     */
    override suspend fun authorizeFinalize(
      amountCent: BigInteger,
      originalTransactionNumber: String,
      originalApprovalCode: String?,
      originalSlipNumber: String?,
      accountNumber: String?,
      currency: Currency,
      eventListener: EventListener?
    ): ProcessingResult<Payment.Authorization> {
        // Builds a new failure around a NotImplementedError and returns it as a value instead of
        // throwing it here. No parameter is read and eventListener receives no callback, so a
        // caller passing amountCent 1250 gets the same failure as one passing 0.
        return ProcessingResult.failure(NotImplementedError())
    }

    /**
     * Takes tipAmountCent plus an optional originalAmountCent, but neither is read, and the result
     * matches every other authorization here.
     */
    override suspend fun authorizeAdjustment(
      tipAmountCent: BigInteger,
      originalTransactionNumber: String,
      currency: Currency,
      originalApprovalCode: String?,
      originalSlipNumber: String?,
      accountNumber: String?,
      originalAmountCent: BigInteger?,
      eventListener: EventListener?
    ): ProcessingResult<Payment.Authorization> {
        return ProcessingResult.failure(NotImplementedError())
    }

    /**
     * cashbackAmountCent is nullable and invoiceNumber is the only non-null string, but both are
     * ignored, as are the optional POS, cashier and service fields.
     */
    override suspend fun authorizeSales(
      amountCent: BigInteger,
      cashbackAmountCent: BigInteger?,
      currency: Currency,
      invoiceNumber: String,
      posNumber: String?,
      cashierNumber: String?,
      serviceParameter: String?,
      eventListener: EventListener?
    ): ProcessingResult<Payment.Authorization> {
        return ProcessingResult.failure(NotImplementedError())
    }

    /**
     * Differs from authorizeAdjustment only by feeAmount, placed just before eventListener, and
     * that extra argument also goes unread.
     */
    override suspend fun authorizeTip(
      tipAmountCent: BigInteger,
      originalTransactionNumber: String,
      currency: Currency,
      originalApprovalCode: String?,
      originalSlipNumber: String?,
      accountNumber: String?,
      originalAmountCent: BigInteger?,
      feeAmount: BigInteger?,
      eventListener: EventListener?
    ): ProcessingResult<Payment.Authorization> {
        return ProcessingResult.failure(NotImplementedError())
    }

    /**
     * Adds the original transaction's Instant, a posNumber and the refData, refNumber and
     * processData strings, and none of them influences the returned failure.
     */
    override suspend fun authorizeVoid(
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
    ): ProcessingResult<Payment.Authorization> {
        return ProcessingResult.failure(NotImplementedError())
    }

    /**
     * Diagnosis, end of day, initialization, maintenance and repeat receipt all declare a list of
     * print documents as their success type, but each returns a failure, so callers get no
     * documents to print.
     */
    override suspend fun runDiagnosis(
      param: String,
      eventListener: EventListener?
    ): ProcessingResult<List<Payment.PrintDocument>> {
        return ProcessingResult.failure(NotImplementedError())
    }

    override suspend fun runEndOfDay(eventListener: EventListener?): ProcessingResult<List<Payment.PrintDocument>> {
        return ProcessingResult.failure(NotImplementedError())
    }

    override suspend fun runInitialization(eventListener: EventListener?): ProcessingResult<List<Payment.PrintDocument>> {
        return ProcessingResult.failure(NotImplementedError())
    }

    /**
     * Unlike the other run operations that precede it, maintenance takes no event listener, so
     * there is no channel for progress events.
     */
    override suspend fun runMaintenance(param: String): ProcessingResult<List<Payment.PrintDocument>> {
        return ProcessingResult.failure(NotImplementedError())
    }

    override suspend fun runRepeatReceipt(eventListener: EventListener?): ProcessingResult<List<Payment.PrintDocument>> {
        return ProcessingResult.failure(NotImplementedError())
    }

    /**
     * Reports failure rather than a Unit success, so a caller cannot treat the abort as having
     * stopped anything. No workflow is ever in progress, because no operation here suspends or
     * keeps work running.
     */
    override suspend fun abortCurrentWorkflow(): ProcessingResult<Unit> {
        return ProcessingResult.failure(NotImplementedError())
    }

    /**
     * The EbtType selecting the benefit kind is not consulted.
     */
    override suspend fun runEbtBalance(type: EbtType): ProcessingResult<List<Payment.PrintDocument>> {
        return ProcessingResult.failure(NotImplementedError())
    }

    override suspend fun runConfiguration(): ProcessingResult<List<Payment.PrintDocument>> {
        return ProcessingResult.failure(NotImplementedError())
    }

    /**
     * A suspend function like the operations, but empty, so it completes immediately and releases
     * nothing because nothing is held.
     */
    override suspend fun close() {
    }

    /**
     * Passes all seven arguments positionally to the inherited default in declared order. Because
     * currency sits sixth here, any change to the parameter list must be mirrored in this call.
     */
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

    /**
     * The Async overrides from here on add no behavior of their own: each returns exactly what the
     * interface default returns for the same arguments.
     */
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

    /**
     * Nine arguments are forwarded, with feeAmount in eighth position just before eventListener.
     */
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

    /**
     * Twelve arguments are forwarded in declaration order. The nullable strings all share one
     * type, so swapping two of them would still compile and silently misroute values.
     */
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

    /**
     * Forwards the single EbtType and no event listener, because the suspend counterpart takes
     * none.
     */
    override fun runEbtBalanceAsync(type: EbtType): CompletableFuture<ProcessingResult<List<Payment.PrintDocument>>> {
        return super.runEbtBalanceAsync(type)
    }

    override fun runConfigurationAsync(): CompletableFuture<ProcessingResult<List<Payment.PrintDocument>>> {
        return super.runConfigurationAsync()
    }

    override fun runDiagnosisAsync(
      param: String,
      eventListener: EventListener?
    ): CompletableFuture<ProcessingResult<List<Payment.PrintDocument>>> {
        return super.runDiagnosisAsync(param, eventListener)
    }

    override fun runEndOfDayAsync(eventListener: EventListener?): CompletableFuture<ProcessingResult<List<Payment.PrintDocument>>> {
        return super.runEndOfDayAsync(eventListener)
    }

    override fun runInitializationAsync(eventListener: EventListener?): CompletableFuture<ProcessingResult<List<Payment.PrintDocument>>> {
        return super.runInitializationAsync(eventListener)
    }

    /**
     * param is handed on exactly as received, with no check for blank input.
     */
    override fun runMaintenanceAsync(param: String): CompletableFuture<ProcessingResult<List<Payment.PrintDocument>>> {
        return super.runMaintenanceAsync(param)
    }

    override fun runRepeatReceiptAsync(eventListener: EventListener?): CompletableFuture<ProcessingResult<List<Payment.PrintDocument>>> {
        return super.runRepeatReceiptAsync(eventListener)
    }
}
