/*
 * Stands in for a Verifone POINT credit terminal behind the CreditAuthorizationTerminalDevice
 * interface without talking to any device. Every authorization, report and abort method ignores
 * its arguments and hands a new NotImplementedError to ProcessingResult.failure. The class holds
 * no fields and never calls the EventListener it receives. Because nothing is shared between
 * calls, they may come in any order and any number of times with the same outcome. The lifecycle
 * methods start, terminate and close have empty bodies, so no setup or teardown order is needed.
 */
package net.selsania.korona.pos.payment.device

import com.ionspin.kotlin.bignum.integer.BigInteger
import kotlinx.datetime.Instant
import net.selsania.korona.pos.payment.misc.Currency
import net.selsania.korona.pos.payment.misc.EbtType
import net.selsania.korona.pos.payment.misc.EventListener
import net.selsania.korona.pos.payment.misc.Payment
import net.selsania.korona.pos.payment.misc.ProcessingResult

/**
 * Holds no state, so a single instance can serve any number of callers and each call gives the
 * same failure.
 */
class VerifonePointCreditAuthorizationTerminalDevice : CreditAuthorizationTerminalDevice {
    /**
     * None of the original transaction identifiers is read, so null or empty values yield the same
     * failure as real ones.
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
        // FIXME: Implement Verifone POINT specific codes here
        return ProcessingResult.failure(NotImplementedError())
    }

    /**
     * tipAmountCent and originalAmountCent are never combined; a 300-cent tip on a 2000-cent
     * original gives no 2300 total, only the failure result.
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
        // FIXME: Implement Verifone POINT specific codes here
        return ProcessingResult.failure(NotImplementedError())
    }

    /**
     * Neither amountCent nor cashbackAmountCent is checked, so zero, negative or very large
     * BigInteger amounts all reach the same return.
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
        // FIXME: Implement Verifone POINT specific codes here
        return ProcessingResult.failure(NotImplementedError())
    }

    /**
     * feeAmount is accepted alongside the tip but is not added to or compared with anything.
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
        // FIXME: Implement Verifone POINT specific codes here
        return ProcessingResult.failure(NotImplementedError())
    }

    /**
     * Of the twelve parameters, none is read, including originalTransactionDateTime.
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
        // FIXME: Implement Verifone POINT specific codes here
        return ProcessingResult.failure(NotImplementedError())
    }

    /**
     * The EbtType value is not inspected, so every type returns the same result and no print
     * documents.
     */
    override suspend fun runEbtBalance(type: EbtType): ProcessingResult<List<Payment.PrintDocument>> {
        // FIXME: Implement Verifone POINT specific codes here
        return ProcessingResult.failure(NotImplementedError())
    }

    override suspend fun runConfiguration(): ProcessingResult<List<Payment.PrintDocument>> {
        // FIXME: Implement Verifone POINT specific codes here
        return ProcessingResult.failure(NotImplementedError())
    }

    /**
     * param is not parsed; an empty string and any other text behave alike.
     */
    override suspend fun runDiagnosis(
        param: String,
        eventListener: EventListener?
    ): ProcessingResult<List<Payment.PrintDocument>> {
        // FIXME: Implement Verifone POINT specific codes here
        return ProcessingResult.failure(NotImplementedError())
    }

    /**
     * No receipts are produced; the failure carries no list of print documents.
     */
    override suspend fun runEndOfDay(eventListener: EventListener?): ProcessingResult<List<Payment.PrintDocument>> {
        // FIXME: Implement Verifone POINT specific codes here
        return ProcessingResult.failure(NotImplementedError())
    }

    override suspend fun runInitialization(eventListener: EventListener?): ProcessingResult<List<Payment.PrintDocument>> {
        // FIXME: Implement Verifone POINT specific codes here
        return ProcessingResult.failure(NotImplementedError())
    }

    override suspend fun runMaintenance(param: String): ProcessingResult<List<Payment.PrintDocument>> {
        // FIXME: Implement Verifone POINT specific codes here
        return ProcessingResult.failure(NotImplementedError())
    }

    override suspend fun runRepeatReceipt(eventListener: EventListener?): ProcessingResult<List<Payment.PrintDocument>> {
        // FIXME: Implement Verifone POINT specific codes here
        return ProcessingResult.failure(NotImplementedError())
    }

    /**
     * Returns failure even when no workflow is running, because there is no workflow state to
     * check.
     */
    override suspend fun abortCurrentWorkflow(): ProcessingResult<Unit> {
        // FIXME: Implement Verifone POINT specific codes here
        return ProcessingResult.failure(NotImplementedError())
    }

    /**
     * Although declared suspend, the empty body never suspends, so repeated calls have no effect.
     */
    override suspend fun close() {
    }

    /**
     * start and terminate are plain non-suspending functions with empty bodies, so nothing is
     * opened for close to release.
     */
    override fun start() {
    }

    override fun terminate() {
    }
}
