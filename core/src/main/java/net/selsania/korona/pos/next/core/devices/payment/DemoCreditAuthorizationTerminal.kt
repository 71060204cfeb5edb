/*
 * Implements the credit authorization terminal contract for a demo device; none of its methods
 * talks to a device or reads its arguments. Each authorization call returns the notImplemented
 * Result taken from the interface's companion. Each run or abort call converts that same value
 * with toProcessingResultFailure. Only init and close change state, setting and clearing the
 * inherited initialized flag.
 */
package net.selsania.korona.pos.next.core.devices.payment

import net.selsania.korona.pos.next.core.devices.payment.CreditAuthorizationTerminalDevice.Companion.notImplemented
import java.math.BigDecimal
import java.util.UUID

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.DeviceConfiguration
import net.selsania.korona.pos.next.core.data.models.payment.Payment
import net.selsania.korona.pos.next.core.data.models.pos.Pos
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.utils.extensions.toProcessingResultFailure
import net.selsania.korona.pos.payment.misc.ProcessingResult

/**
 * initialized is a var because init and close rewrite it; a caller may pass true, in which case
 * the flag is already set before init runs.
 */
class DemoCreditAuthorizationTerminal(
    override val config: DeviceConfiguration,
    override var initialized: Boolean,
    override val posNext: PosNext,
    override val posId: UUID
) : CreditAuthorizationTerminalDevice {

    /**
     * Payment, transaction, cashier number and service parameter are all ignored, so any input,
     * nulls included, yields the same shared value.
     */
    override suspend fun authorizePayment(
        payment: Payment,
        salesTransaction: SalesTransaction,
        cashierNumber: String?,
        serviceParameter: String?
    ): Result<CreditAuthorizationTerminalDevice.Authorization> {
        return notImplemented
    }

    /**
     * Neither payment is compared or read, so an adjustment to the same amount gives the same
     * result as any other.
     */
    override suspend fun authorizeAdjustment(
        newPayment: Payment,
        oldPayment: Payment,
        salesTransaction: SalesTransaction,
        cashierNumber: String?
    ): Result<CreditAuthorizationTerminalDevice.Authorization> {
        return notImplemented
    }

    override suspend fun authorizeReversal(
        newPayment: Payment,
        oldPayment: Payment,
        salesTransaction: SalesTransaction,
        cashierNumber: String?
    ): Result<CreditAuthorizationTerminalDevice.Authorization> {
        return notImplemented
    }

    /**
     * The tip amount is not checked, so zero or a negative tip returns the same value.
     */
    override suspend fun authorizeTip(
        tipAmount: BigDecimal,
        oldPayment: Payment,
        salesTransaction: SalesTransaction,
        cashierNumber: String?
    ): Result<CreditAuthorizationTerminalDevice.Authorization> {
        return notImplemented
    }

    /**
     * Neither argument is used; the posNext parameter shadows the constructor property, which
     * stays as constructed.
     */
    override suspend fun init(pos: Pos, posNext: PosNext) {
        initialized = true
    }

    override suspend fun close() {
        // The guard leaves an uninitialized device untouched, so calling close twice or before
        // init has no further effect.
        if (initialized) {
            initialized = false
        }
    }

    /**
     * Each run method below wraps the shared Result the same way, so no print documents are built
     * for the caller.
     */
    override suspend fun runEndOfDay(): ProcessingResult<List<net.selsania.korona.pos.payment.misc.Payment.PrintDocument>> {
        return notImplemented.toProcessingResultFailure()
    }

    override suspend fun runDiagnosis(param: String): ProcessingResult<List<net.selsania.korona.pos.payment.misc.Payment.PrintDocument>> {
        return notImplemented.toProcessingResultFailure()
    }

    override suspend fun runRepeatReceipt(): ProcessingResult<List<net.selsania.korona.pos.payment.misc.Payment.PrintDocument>> {
        return notImplemented.toProcessingResultFailure()
    }

    override suspend fun runInitialization(): ProcessingResult<List<net.selsania.korona.pos.payment.misc.Payment.PrintDocument>> {
        return notImplemented.toProcessingResultFailure()
    }

    override suspend fun runConfiguration(): ProcessingResult<List<net.selsania.korona.pos.payment.misc.Payment.PrintDocument>> {
        return notImplemented.toProcessingResultFailure()
    }

    override suspend fun runMaintenance(param: String): ProcessingResult<List<net.selsania.korona.pos.payment.misc.Payment.PrintDocument>> {
        return notImplemented.toProcessingResultFailure()
    }

    override suspend fun runEbtBalanceCash(): ProcessingResult<List<net.selsania.korona.pos.payment.misc.Payment.PrintDocument>> {
        return notImplemented.toProcessingResultFailure()
    }

    override suspend fun runEbtBalanceFoodStamp(): ProcessingResult<List<net.selsania.korona.pos.payment.misc.Payment.PrintDocument>> {
        return notImplemented.toProcessingResultFailure()
    }

    /**
     * No call here starts a process, so abort has nothing to cancel and returns the converted
     * value with a Unit payload.
     */
    override suspend fun abortCurrentProcess(): ProcessingResult<Unit> {
        return notImplemented.toProcessingResultFailure()
    }
}
