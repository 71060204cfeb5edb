/*
 * Fulfils the CreditAuthorizationTerminalDevice contract with no device communication. start,
 * terminate and close do nothing. Each suspend method builds a ProcessingResult.failure around a
 * fresh NotImplementedError, so errors reach callers as values, never as thrown exceptions. The
 * class is stateless, so concurrent or repeated calls all behave the same.
 */
package net.selsania.korona.pos.payment.device

import com.ionspin.kotlin.bignum.integer.BigInteger

import kotlinx.datetime.Instant

import kotlin.NotImplementedError
import kotlin.Unit

import net.selsania.korona.pos.payment.misc.Currency
import net.selsania.korona.pos.payment.misc.EbtType
import net.selsania.korona.pos.payment.misc.EventListener
import net.selsania.korona.pos.payment.misc.Payment
import net.selsania.korona.pos.payment.misc.ProcessingResult

/**
 * Holds no connection or configuration, so constructing it has no side effects.
 */
class VerifonePointCreditAuthorizationTerminalDevice : CreditAuthorizationTerminalDevice {
    /**
     * Lifecycle calls are no-ops, so close() before start() is harmless.
     */
    override fun start() {
    }

    override fun terminate() {
    }

    override fun close() {
    }

    /**
     * amountCent, cashbackAmountCent and invoiceNumber are never inspected. A zero, negative or
     * null amount gets the same failure as a valid one.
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
    ) = ProcessingResult.failure<Payment.Authorization?>(NotImplementedError())

    /**
     * The finalize path does not look up originalTransactionNumber, so an unknown transaction is
     * not distinguished from a known one.
     */
    override suspend fun authorizeFinalize(
        amountCent: BigInteger,
        originalTransactionNumber: String,
        originalApprovalCode: String?,
        originalSlipNumber: String?,
        accountNumber: String?,
        currency: Currency,
        eventListener: EventListener?
    ) = ProcessingResult.failure<Payment.Authorization?>(NotImplementedError())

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
    ) = ProcessingResult.failure<Payment.Authorization?>(NotImplementedError())

    /**
     * tipAmountCent, originalAmountCent and feeAmount are not combined or checked; the result is
     * the failure alone.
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
    ) = ProcessingResult.failure<Payment.Authorization?>(NotImplementedError())

    override suspend fun authorizeAdjustment(
        tipAmountCent: BigInteger,
        originalTransactionNumber: String,
        currency: Currency,
        originalApprovalCode: String?,
        originalSlipNumber: String?,
        accountNumber: String?,
        originalAmountCent: BigInteger?,
        eventListener: EventListener?
    ) = ProcessingResult.failure<Payment.Authorization?>(NotImplementedError())

    /**
     * The abort request has nothing to cancel and reports failure typed as Unit.
     */
    override suspend fun abortCurrentWorkflow() = ProcessingResult.failure<Unit>(NotImplementedError())

    override suspend fun runInitialization(eventListener: EventListener?) = ProcessingResult.failure<List<Payment.PrintDocument>>(NotImplementedError())

    override suspend fun runEndOfDay(eventListener: EventListener?) = ProcessingResult.failure<List<Payment.PrintDocument>>(NotImplementedError())

    override suspend fun runRepeatReceipt(eventListener: EventListener?) = ProcessingResult.failure<List<Payment.PrintDocument>>(NotImplementedError())

    /**
     * runConfiguration, runMaintenance and runDiagnosis return no documents, whatever param holds.
     */
    override suspend fun runConfiguration() = ProcessingResult.failure<List<Payment.PrintDocument>>(NotImplementedError())

    override suspend fun runMaintenance(param: String) = ProcessingResult.failure<List<Payment.PrintDocument>>(NotImplementedError())

    override suspend fun runDiagnosis(param: String, eventListener: EventListener?) = ProcessingResult.failure<List<Payment.PrintDocument>>(NotImplementedError())

    /**
     * Every EbtType gives the same failed result, with no PrintDocument list.
     */
    override suspend fun runEbtBalance(type: EbtType) = ProcessingResult.failure<List<Payment.PrintDocument>>(NotImplementedError())
}
