package net.selsania.korona.pos.payment.device

import com.ionspin.kotlin.bignum.integer.BigInteger
import java.util.Currency
import kotlinx.coroutines.Job
import kotlinx.coroutines.sync.Mutex
import net.selsania.korona.pos.payment.misc.EventListener
import net.selsania.korona.pos.payment.misc.Payment
import net.selsania.korona.pos.payment.misc.ProcessingResult
import net.selsania.korona.pos.zvt.io.ApplicationConnection
import net.selsania.korona.pos.zvt.io.transport.TransportConnection
import net.selsania.korona.pos.zvt.workflow.Workflow

/**
 * Finalizing and adjusting an authorization never contact the terminal. Both return a failed
 * ProcessingResult instead of throwing: finalizing carries a NotImplementedError, adjusting an
 * UnsupportedOperationException. The device keeps mutable per-instance state (the active
 * connection, the status-enquiry job and the running non-blocking workflow request), and access to
 * the connection goes through the mutex. The operations' currency parameter is the payment
 * Currency, written fully qualified because java.util.Currency is imported for terminalCurrency.
 */
public class ZvtCreditAuthorizationTerminalDevice(
    public val timeout3Millis: Long?,
    public val timeout4Millis: Long?,
    public val terminalPassword: String,
    public val usePosPrinter: Boolean,
    public val printerCharsPerLine: Int,
    public val useAlwaysNewConnection: Boolean,
    public val selfCheckoutConfiguration: Boolean,
    public val connectionBuilder: TransportConnection.Factory,
    public val terminalCurrency: Currency,
    public val usePrinterReadyOption: Boolean,
    public val statusEnquirySecondsInterval: Long?
) : CreditAuthorizationTerminalDevice {

    /**
     * Represents the currently active connection with a terminal.
     */
    private var connection: ApplicationConnection? = null

    /**
     * Synchronizes the access to [connection].
     */
    private val mutex: Mutex = Mutex()

    /**
     * The current job that sends status enquiries to the terminal.
     */
    private var enquiryJob: Job? = null

    /**
     * Represents the currently running, non-blocking workflow request that has been sent to the terminal.
     */
    internal var currentWorkflowRequest: Workflow.NonBlockingSend<*>? = null

    /**
     * Finalizing an authorization is not implemented for ZVT.
     */
    override suspend fun authorizeFinalize(
        amountCent: BigInteger,
        originalTransactionNumber: String,
        originalApprovalCode: String?,
        originalSlipNumber: String?,
        accountNumber: String?,
        currency: net.selsania.korona.pos.payment.misc.Currency,
        eventListener: EventListener?
    ): ProcessingResult<Payment.Authorization> = ProcessingResult.failure(NotImplementedError())

    /**
     * Adjusting an authorization is not supported for ZVT.
     */
    override suspend fun authorizeAdjustment(
        tipAmountCent: BigInteger,
        originalTransactionNumber: String,
        currency: net.selsania.korona.pos.payment.misc.Currency,
        originalApprovalCode: String?,
        originalSlipNumber: String?,
        accountNumber: String?,
        originalAmountCent: BigInteger?,
        eventListener: EventListener?
    ): ProcessingResult<Payment.Authorization> =
        ProcessingResult.failure(UnsupportedOperationException("Adjustment not implemented for ZVT"))

}
