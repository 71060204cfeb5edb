/*
 * Adapts a ZVT payment terminal device to the point-of-sale credit authorization interface. init
 * builds a configurator from the device configuration plus the given Pos and PosNext, and keeps
 * the configured terminal. Authorizations, maintenance runs, EBT balance queries and abort first
 * check initialized, and answer deviceNotInitialized while it is false. Sales and reversals turn
 * core Payment and SalesTransaction data into terminal arguments, call the terminal, map its
 * answer to a core Authorization and then send ExecutionFinishedEvent on the shared listener.
 * Maintenance runs, balance queries and abort hand back the terminal's ProcessingResult without
 * mapping it.
 */
package net.selsania.korona.pos.next.core.devices.payment

import java.math.BigDecimal
import java.time.OffsetDateTime
import java.util.UUID

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.DeviceConfiguration
import net.selsania.korona.pos.next.core.data.models.payment.Payment
import net.selsania.korona.pos.next.core.data.models.pos.Pos
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.utils.extensions.toCoreAuthorization
import net.selsania.korona.pos.next.core.utils.extensions.toProcessingResultFailure
import net.selsania.korona.pos.next.core.utils.extensions.apiv3.mapToPaymentDeviceConfiguration
import net.selsania.korona.pos.next.model.core.MessageKey
import net.selsania.korona.pos.payment.device.ZvtCreditAuthorizationTerminalDevice
import net.selsania.korona.pos.payment.device.configuration.ZvtCreditAuthorizationTerminalConfigurator
import net.selsania.korona.pos.payment.misc.Currency
import net.selsania.korona.pos.payment.misc.EbtType
import net.selsania.korona.pos.payment.misc.Event
import net.selsania.korona.pos.payment.misc.EventListener
import net.selsania.korona.pos.payment.misc.ProcessingResult
import net.selsania.korona.pos.payment.misc.util.toKotlinBigInteger
import net.selsania.korona.pos.payment.misc.util.toKotlinInstant

/**
 * Every guard reads initialized, so passing true here before init leaves terminal unset, and
 * guarded calls would then fail with UninitializedPropertyAccessException.
 */
class ZvtCreditAuthorizationTerminal(

    override val config: DeviceConfiguration,

    override var initialized: Boolean,

    override val posNext: PosNext,

    override val posId: UUID,
) : CreditAuthorizationTerminalDevice {

    /**
     * Assigned only in init, and only when configure() succeeds; because it is lateinit, reading
     * it before that throws.
     */
    private lateinit var terminal: ZvtCreditAuthorizationTerminalDevice

    /**
     * Fixed when the object is built; it is handed to sales and reversal calls and told of
     * ExecutionFinishedEvent after each operation.
     */
    private val eventListener: EventListener = defaultEventListener


    override suspend fun init(pos: Pos, posNext: PosNext) {
        // The mapping is fed by the Pos and PosNext passed to this call, not by the posNext
        // property.
        val configurator = config.mapToPaymentDeviceConfiguration(pos, posNext).let { ZvtCreditAuthorizationTerminalConfigurator(it) }
        // If configure() throws, the result is never assigned and the exception is passed on, so
        // initialized becomes true only together with terminal.
        kotlin.runCatching {
            configurator.configure()
        }.onSuccess {
            terminal = it
            initialized = true
        }.getOrThrow()
    }

    override suspend fun close() {
        // Without this check, close() before init would read the lateinit terminal and throw.
        if (initialized) {
            terminal.close()
        }
    }

    override suspend fun authorizeAdjustment(
        newPayment: Payment,
        oldPayment: Payment,
        salesTransaction: SalesTransaction,
        cashierNumber: String?,
    ): Result<CreditAuthorizationTerminalDevice.Authorization> {
        // Adjustments never reach the terminal; callers always get notSupported.
        return CreditAuthorizationTerminalDevice.notSupported
    }

    override suspend fun authorizePayment(
        payment: Payment,
        salesTransaction: SalesTransaction,
        cashierNumber: String?,
        serviceParameter: String?
    ): Result<CreditAuthorizationTerminalDevice.Authorization> {
        if (!initialized) return CreditAuthorizationTerminalDevice.deviceNotInitialized

        // amount in minor currency units
        val amount = payment.amount.movePointRight(2).toBigInteger().toKotlinBigInteger()
        // Before this line the amount drops any digits past the second decimal: 12.345 becomes
        // 1234.5 and then 1234. A missing currency throws NextException instead of returning a
        // failed Result, and that happens before the terminal is contacted.
        val currencyKey = payment.currency?.key
            ?: throw NextException("No value was present for type ${String::class.simpleName}.", MessageKey.GENERAL_ERROR)
        val currency = Currency(currencyKey)
        val salesNumber = salesTransaction.number
        val posNumber = salesTransaction.pos.number
        // mapCatching turns an exception from toCoreAuthorization into a failed Result, so
        // execution still reaches the finish event below.
        val result = terminal.authorizeSales(
            amount,
            null,
            currency,
            salesNumber,
            posNumber,
            cashierNumber,
            serviceParameter,
            eventListener
        ).toResult().mapCatching { it.toCoreAuthorization() }
        // Sent once the terminal call has returned, whether the result is a success or a failure.
        eventListener.processEvent(Event.ExecutionFinishedEvent())
        return result
    }

    override suspend fun authorizeReversal(
        newPayment: Payment,
        oldPayment: Payment,
        salesTransaction: SalesTransaction,
        cashierNumber: String?
    ): Result<CreditAuthorizationTerminalDevice.Authorization> {
        if (!initialized) return CreditAuthorizationTerminalDevice.deviceNotInitialized

        // amount in minor currency units
        val amount = newPayment.amount.movePointRight(2).toBigInteger().toKotlinBigInteger()
        // If the old payment has no stored authorization, the void is sent with an empty
        // transaction number.
        val transactionNumber = oldPayment.authorization?.transactionNumber ?: ""
        val currencyKey = newPayment.currency?.key
            ?: throw NextException("No value was present for type ${String::class.simpleName}.", MessageKey.GENERAL_ERROR)
        val currency = Currency(currencyKey)
        // The timestamp comes from the original authorization; if that is absent, the current time
        // is used instead.
        val dateTime = oldPayment.authorization?.dateTime?.toKotlinInstant() ?: OffsetDateTime.now().toKotlinInstant()
        val posNumber = salesTransaction.pos.number
        // Approval code, slip number and account number stay null when the old payment carries no
        // authorization.
        val approvalCode = oldPayment.authorization?.approvalCode
        val slipNumber = oldPayment.authorization?.slipNumber
        val accountNumber = oldPayment.authorization?.accountNumber

        // Amount and currency come from newPayment, while every reference value comes from
        // oldPayment.
        val result = terminal.authorizeVoid(
            amount,
            transactionNumber,
            currency,
            dateTime,
            posNumber,
            approvalCode,
            slipNumber,
            accountNumber,
            "",
            "",
            "",
            eventListener
        ).toResult().mapCatching { it.toCoreAuthorization() }
        eventListener.processEvent(Event.ExecutionFinishedEvent())
        return result
    }

    override suspend fun authorizeTip(
        tipAmount: BigDecimal,
        oldPayment: Payment,
        salesTransaction: SalesTransaction,
        cashierNumber: String?
    ): Result<CreditAuthorizationTerminalDevice.Authorization> {
        // Tips never reach the terminal and tipAmount is ignored; callers always get notSupported.
        return CreditAuthorizationTerminalDevice.notSupported
    }

    /**
     * Each maintenance run below reports ExecutionFinishedEvent once its result is available. Before
     * a successful init, each run and the abort answer deviceNotInitialized without reaching the
     * terminal.
     */
    override suspend fun runEndOfDay(): ProcessingResult<List<net.selsania.korona.pos.payment.misc.Payment.PrintDocument>> = if (!initialized) CreditAuthorizationTerminalDevice.deviceNotInitialized.toProcessingResultFailure() else terminal.runEndOfDay(defaultEventListener).also {
        eventListener.processEvent(Event.ExecutionFinishedEvent())
    }

    /**
     * param is passed to the terminal unchanged.
     */
    override suspend fun runDiagnosis(param: String): ProcessingResult<List<net.selsania.korona.pos.payment.misc.Payment.PrintDocument>> = if (!initialized) CreditAuthorizationTerminalDevice.deviceNotInitialized.toProcessingResultFailure() else terminal.runDiagnosis(param, defaultEventListener).also {
        eventListener.processEvent(Event.ExecutionFinishedEvent())
    }

    override suspend fun runRepeatReceipt(): ProcessingResult<List<net.selsania.korona.pos.payment.misc.Payment.PrintDocument>> = if (!initialized) CreditAuthorizationTerminalDevice.deviceNotInitialized.toProcessingResultFailure() else terminal.runRepeatReceipt(defaultEventListener).also {
        eventListener.processEvent(Event.ExecutionFinishedEvent())
    }

    override suspend fun runInitialization(): ProcessingResult<List<net.selsania.korona.pos.payment.misc.Payment.PrintDocument>> = if (!initialized) CreditAuthorizationTerminalDevice.deviceNotInitialized.toProcessingResultFailure() else terminal.runInitialization(defaultEventListener).also {
        eventListener.processEvent(Event.ExecutionFinishedEvent())
    }

    /**
     * Unlike the three runs above, runConfiguration and runMaintenance give the terminal no event
     * listener, though the finish event is still sent here.
     */
    override suspend fun runConfiguration(): ProcessingResult<List<net.selsania.korona.pos.payment.misc.Payment.PrintDocument>> = if (!initialized) CreditAuthorizationTerminalDevice.deviceNotInitialized.toProcessingResultFailure() else terminal.runConfiguration().also {
        eventListener.processEvent(Event.ExecutionFinishedEvent())
    }

    override suspend fun runMaintenance(param: String): ProcessingResult<List<net.selsania.korona.pos.payment.misc.Payment.PrintDocument>> = if (!initialized) CreditAuthorizationTerminalDevice.deviceNotInitialized.toProcessingResultFailure() else terminal.runMaintenance(param).also {
        eventListener.processEvent(Event.ExecutionFinishedEvent())
    }

    override suspend fun runEbtBalanceCash(): ProcessingResult<List<net.selsania.korona.pos.payment.misc.Payment.PrintDocument>> {
        if (!initialized) return CreditAuthorizationTerminalDevice.deviceNotInitialized.toProcessingResultFailure()
        // Balance query for the CASH benefit type; the next method differs only in passing
        // FOODSTAMP.
        return terminal.runEbtBalance(EbtType.CASH).also {
            eventListener.processEvent(Event.ExecutionFinishedEvent())
        }
    }

    override suspend fun runEbtBalanceFoodStamp(): ProcessingResult<List<net.selsania.korona.pos.payment.misc.Payment.PrintDocument>> {
        if (!initialized) return CreditAuthorizationTerminalDevice.deviceNotInitialized.toProcessingResultFailure()
        return terminal.runEbtBalance(EbtType.FOODSTAMP).also {
            eventListener.processEvent(Event.ExecutionFinishedEvent())
        }
    }

    /**
     * Abort returns the terminal's result as it comes and sends no ExecutionFinishedEvent.
     */
    override suspend fun abortCurrentProcess(): ProcessingResult<Unit> = if (!initialized) CreditAuthorizationTerminalDevice.deviceNotInitialized.toProcessingResultFailure() else terminal.abortCurrentWorkflow()
}
