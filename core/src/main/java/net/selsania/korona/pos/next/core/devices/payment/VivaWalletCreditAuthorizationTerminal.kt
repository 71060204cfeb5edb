/*
 * Provides a CreditAuthorizationTerminalDevice bound to a device configuration, a PosNext instance
 * and a POS id, whose every operation resolves to the shared notImplemented value. Payment,
 * adjustment, reversal and tip requests return that Result directly. The end-of-day, diagnosis,
 * receipt, setup, maintenance, EBT balance and abort operations turn it into a ProcessingResult
 * through toProcessingResultFailure. Unlike the demo terminal, init and close have empty bodies,
 * so the initialized flag keeps its constructor value unless other code assigns it.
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
 * initialized is a var required by the interface; no method in this class writes it.
 */
class VivaWalletCreditAuthorizationTerminal(
    override val config: DeviceConfiguration,
    override var initialized: Boolean,
    override val posNext: PosNext,
    override val posId: UUID
) : CreditAuthorizationTerminalDevice {

    /**
     * Neither pos nor posNext is read and no connection is set up, so calling init first changes
     * nothing that other methods return.
     */
    override suspend fun init(pos: Pos, posNext: PosNext) {
    }

    /**
     * The body is empty, so close may be called any number of times and in any order relative to
     * init.
     */
    override suspend fun close() {
    }

    /**
     * Returns the shared value regardless of payment amount, transaction, or a null cashier number
     * or service parameter.
     */
    override suspend fun authorizePayment(
        payment: Payment,
        salesTransaction: SalesTransaction,
        cashierNumber: String?,
        serviceParameter: String?
    ): Result<CreditAuthorizationTerminalDevice.Authorization> {
        return notImplemented
    }

    override suspend fun authorizeAdjustment(
        newPayment: Payment,
        oldPayment: Payment,
        salesTransaction: SalesTransaction,
        cashierNumber: String?
    ): Result<CreditAuthorizationTerminalDevice.Authorization> {
        return notImplemented
    }


    /**
     * Both the new and old payment are ignored, so no earlier authorization is looked up or
     * referenced.
     */
    override suspend fun authorizeReversal(
        newPayment: Payment,
        oldPayment: Payment,
        salesTransaction: SalesTransaction,
        cashierNumber: String?
    ): Result<CreditAuthorizationTerminalDevice.Authorization> {
        return notImplemented
    }


    /**
     * The tip amount is not validated, so zero or negative values give the same result as any
     * other.
     */
    override suspend fun authorizeTip(
        tipAmount: BigDecimal,
        oldPayment: Payment,
        salesTransaction: SalesTransaction,
        cashierNumber: String?
    ): Result<CreditAuthorizationTerminalDevice.Authorization> {
        return notImplemented
    }

    override suspend fun runEndOfDay(): ProcessingResult<List<net.selsania.korona.pos.payment.misc.Payment.PrintDocument>> {
        return notImplemented.toProcessingResultFailure()
    }

    /**
     * The param string, like the one for runMaintenance, is accepted but not parsed, so an empty
     * string behaves like any other.
     */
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

    /**
     * Both EBT balance queries return the converted failure without any balance document.
     */
    override suspend fun runEbtBalanceCash(): ProcessingResult<List<net.selsania.korona.pos.payment.misc.Payment.PrintDocument>> {
        return notImplemented.toProcessingResultFailure()
    }

    override suspend fun runEbtBalanceFoodStamp(): ProcessingResult<List<net.selsania.korona.pos.payment.misc.Payment.PrintDocument>> {
        return notImplemented.toProcessingResultFailure()
    }

    /**
     * No call in this class starts a process, so abort interrupts nothing and reports the same
     * converted value with a Unit payload.
     */
    override suspend fun abortCurrentProcess(): ProcessingResult<Unit> {
        return notImplemented.toProcessingResultFailure()
    }
}
