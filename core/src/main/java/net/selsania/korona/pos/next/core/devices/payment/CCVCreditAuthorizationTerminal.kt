/*
 * Implements the credit authorization terminal contract for the POS named by posId without talking
 * to any hardware. The four authorize calls return the shared
 * CreditAuthorizationTerminalDevice.notImplemented Result directly. The run and abort calls pass
 * that same Result through toProcessingResultFailure, so it fits the ProcessingResult shape used
 * by the payment library. No state is kept beyond the constructor values, so calls may come in any
 * order and repeated calls give the same outcome.
 */
package net.selsania.korona.pos.next.core.devices.payment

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
 * initialized is a var supplied by whoever builds the device, and nothing in this class changes
 * it, so it reports exactly what the creator passed.
 */
class CCVCreditAuthorizationTerminal(
    override val posId: UUID,
    override val posNext: PosNext,
    override val config: DeviceConfiguration,
    override var initialized: Boolean
) : CreditAuthorizationTerminalDevice {
    /**
     * Reads neither pos nor the posNext argument. The posNext exposed by the interface stays the
     * one given to the constructor, and initialized is left untouched.
     */
    override suspend fun init(pos: Pos, posNext: PosNext) {
    }

    /**
     * Has nothing to release, since no connection or resource is ever opened.
     */
    override suspend fun close() {
    }

    /**
     * Ignores every argument, including a null cashierNumber or serviceParameter, and returns the
     * shared notImplemented Result without wrapping it.
     */
    override suspend fun authorizePayment(
        payment: Payment,
        salesTransaction: SalesTransaction,
        cashierNumber: String?,
        serviceParameter: String?
    ): Result<CreditAuthorizationTerminalDevice.Authorization> {
        return CreditAuthorizationTerminalDevice.notImplemented
    }

    /**
     * Like authorizePayment, gives the same notImplemented Result whatever newPayment and
     * oldPayment hold.
     */
    override suspend fun authorizeReversal(
        newPayment: Payment,
        oldPayment: Payment,
        salesTransaction: SalesTransaction,
        cashierNumber: String?
    ): Result<CreditAuthorizationTerminalDevice.Authorization> {
        return CreditAuthorizationTerminalDevice.notImplemented
    }

    override suspend fun authorizeAdjustment(
        newPayment: Payment,
        oldPayment: Payment,
        salesTransaction: SalesTransaction,
        cashierNumber: String?
    ): Result<CreditAuthorizationTerminalDevice.Authorization> {
        return CreditAuthorizationTerminalDevice.notImplemented
    }

    /**
     * tipAmount is never read, so a zero or negative tip yields the same Result as any other
     * amount.
     */
    override suspend fun authorizeTip(
        tipAmount: BigDecimal,
        oldPayment: Payment,
        salesTransaction: SalesTransaction,
        cashierNumber: String?
    ): Result<CreditAuthorizationTerminalDevice.Authorization> {
        return CreditAuthorizationTerminalDevice.notImplemented
    }

    /**
     * The print document type is written with its full package because the imported Payment
     * already names the core data model, not the payment library's Payment.
     */
    override suspend fun runEndOfDay(): ProcessingResult<List<net.selsania.korona.pos.payment.misc.Payment.PrintDocument>> {
        // toProcessingResultFailure converts the shared Result, so every run method reports the
        // same outcome as the authorize calls.
        return CreditAuthorizationTerminalDevice.notImplemented.toProcessingResultFailure()
    }

    /**
     * param is ignored, so every value gives the same result.
     */
    override suspend fun runDiagnosis(param: String): ProcessingResult<List<net.selsania.korona.pos.payment.misc.Payment.PrintDocument>> {
        return CreditAuthorizationTerminalDevice.notImplemented.toProcessingResultFailure()
    }

    override suspend fun runRepeatReceipt(): ProcessingResult<List<net.selsania.korona.pos.payment.misc.Payment.PrintDocument>> {
        return CreditAuthorizationTerminalDevice.notImplemented.toProcessingResultFailure()
    }

    override suspend fun runInitialization(): ProcessingResult<List<net.selsania.korona.pos.payment.misc.Payment.PrintDocument>> {
        return CreditAuthorizationTerminalDevice.notImplemented.toProcessingResultFailure()
    }

    override suspend fun runConfiguration(): ProcessingResult<List<net.selsania.korona.pos.payment.misc.Payment.PrintDocument>> {
        return CreditAuthorizationTerminalDevice.notImplemented.toProcessingResultFailure()
    }

    override suspend fun runMaintenance(param: String): ProcessingResult<List<net.selsania.korona.pos.payment.misc.Payment.PrintDocument>> {
        return CreditAuthorizationTerminalDevice.notImplemented.toProcessingResultFailure()
    }

    override suspend fun runEbtBalanceCash(): ProcessingResult<List<net.selsania.korona.pos.payment.misc.Payment.PrintDocument>> {
        return CreditAuthorizationTerminalDevice.notImplemented.toProcessingResultFailure()
    }

    override suspend fun runEbtBalanceFoodStamp(): ProcessingResult<List<net.selsania.korona.pos.payment.misc.Payment.PrintDocument>> {
        return CreditAuthorizationTerminalDevice.notImplemented.toProcessingResultFailure()
    }

    /**
     * No method here starts a process, so there is nothing to stop, and it returns the same
     * converted result typed as ProcessingResult<Unit>.
     */
    override suspend fun abortCurrentProcess(): ProcessingResult<Unit> {
        return CreditAuthorizationTerminalDevice.notImplemented.toProcessingResultFailure()
    }

}
