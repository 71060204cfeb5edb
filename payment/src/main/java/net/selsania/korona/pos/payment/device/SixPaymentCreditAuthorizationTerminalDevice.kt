/*
 * Fulfils the credit authorization terminal contract with a device whose every suspend operation
 * returns ProcessingResult.failure carrying a NotImplementedError, without using its arguments or
 * any hardware. The failure is reported through the result value rather than thrown, so callers
 * take their usual failure path. The lifecycle calls start, close and terminate do nothing, and
 * the class holds no state, so its calls need no particular order.
 */
package net.selsania.korona.pos.payment.device

import com.ionspin.kotlin.bignum.integer.BigInteger
import kotlinx.datetime.Instant
import net.selsania.korona.pos.payment.misc.Currency
import net.selsania.korona.pos.payment.misc.EbtType
import net.selsania.korona.pos.payment.misc.EventListener
import net.selsania.korona.pos.payment.misc.Payment
import net.selsania.korona.pos.payment.misc.ProcessingResult

@Suppress("unused")
class SixPaymentCreditAuthorizationTerminalDevice : CreditAuthorizationTerminalDevice {
    /**
     * Every amount, reference and listener argument is ignored, and eventListener receives no
     * events, because no step runs before the failure is returned.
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
        return ProcessingResult.failure(NotImplementedError())
    }
    /**
     * Each call builds a new NotImplementedError, so no error instance is shared between results.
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
     * Sales authorization, with or without cashbackAmountCent, yields the same failure, and no
     * invoice, POS or cashier data is recorded.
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
     * Void requests also return failure, so no earlier authorization is ever reversed through this
     * device.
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
     * The report-style operations declare a List<Payment.PrintDocument> result but never produce a
     * document list; only the failure case occurs.
     */
    override suspend fun runEbtBalance(type: EbtType): ProcessingResult<List<Payment.PrintDocument>> {
        return ProcessingResult.failure(NotImplementedError())
    }
    override suspend fun runConfiguration(): ProcessingResult<List<Payment.PrintDocument>> {
        return ProcessingResult.failure(NotImplementedError())
    }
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
    override suspend fun runMaintenance(param: String): ProcessingResult<List<Payment.PrintDocument>> {
        return ProcessingResult.failure(NotImplementedError())
    }
    override suspend fun runRepeatReceipt(eventListener: EventListener?): ProcessingResult<List<Payment.PrintDocument>> {
        return ProcessingResult.failure(NotImplementedError())
    }
    /**
     * Abort also reports failure, even though no workflow can be running, because every operation
     * above ends at once.
     */
    override suspend fun abortCurrentWorkflow(): ProcessingResult<Unit> {
        return ProcessingResult.failure(NotImplementedError())
    }
    // TODO: Implement all methods.
    override fun terminate() {
        // nothing to do
    }
    /**
     * Since start opens nothing, close has nothing to release and completes at once.
     */
    override suspend fun close() {
        // nothing to do.
    }
    /**
     * start prepares nothing, so every operation behaves the same whether or not it was called.
     */
    override fun start() {
        // nothing to do.
    }
}
