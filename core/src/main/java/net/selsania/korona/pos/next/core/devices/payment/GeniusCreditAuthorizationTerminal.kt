/*
 * Adapts a Genius payment terminal driver to the POS's credit authorization device interface. init
 * turns the stored device configuration into a driver configuration. Only if the configurator
 * succeeds does it store the driver and set initialized. Every other operation checks that flag
 * first and otherwise returns the shared not-initialized failure. Payment, reversal and tip
 * authorizations convert decimal amounts to whole cents, take the currency key from a payment or
 * throw NextException when it is missing, and map the driver's processing result into a Result of
 * the core Authorization, while the maintenance-style operations return the driver's
 * ProcessingResult directly.
 */
package net.selsania.korona.pos.next.core.devices.payment

import java.math.BigDecimal
import java.math.BigInteger
import java.time.OffsetDateTime
import java.util.UUID

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.DeviceConfiguration
import net.selsania.korona.pos.next.core.data.models.payment.Payment
import net.selsania.korona.pos.next.core.data.models.pos.Pos
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.devices.Device
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.utils.extensions.toCoreAuthorization
import net.selsania.korona.pos.next.core.utils.extensions.apiv3.mapToPaymentDeviceConfiguration
import net.selsania.korona.pos.next.core.utils.extensions.toProcessingResultFailure
import net.selsania.korona.pos.next.model.core.MessageKey
import net.selsania.korona.pos.payment.device.GeniusCreditAuthorizationTerminalDevice
import net.selsania.korona.pos.payment.device.configuration.GeniusCreditAuthorizationTerminalConfigurator
import net.selsania.korona.pos.payment.misc.Currency
import net.selsania.korona.pos.payment.misc.EbtType
import net.selsania.korona.pos.payment.misc.EventListener
import net.selsania.korona.pos.payment.misc.ProcessingResult
import net.selsania.korona.pos.payment.misc.util.toKotlinBigInteger
import net.selsania.korona.pos.payment.misc.util.toKotlinInstant

import org.slf4j.Logger

/**
 * Wraps a GeniusCreditAuthorizationTerminalDevice that exists only after init succeeds;
 * authorizations and the other operations check initialized before touching it.
 */
class GeniusCreditAuthorizationTerminal(
    override val config: DeviceConfiguration,
    override var initialized: Boolean,
    override val posNext: PosNext,
    override val posId: UUID,
) : CreditAuthorizationTerminalDevice {

    /**
     * Delegates to the interface's default logger, so the class adds no logger of its own.
     */
    override val logger: Logger
        get() = super.logger

    override val defaultEventListener: EventListener
        get() = super.defaultEventListener

    /**
     * Category also comes from the interface default rather than being fixed here.
     */
    override val category: Device.Category get() = super.category

    /**
     * Assigned only in init's success branch; reading it earlier throws
     * UninitializedPropertyAccessException, which is why every user checks initialized first.
     */
    private lateinit var terminal: GeniusCreditAuthorizationTerminalDevice

    /**
     * Read once when the instance is built; the three authorizations pass this captured listener,
     * while runEndOfDay, runDiagnosis, runRepeatReceipt and runInitialization read
     * defaultEventListener again on each call.
     */
    private val eventListener = defaultEventListener

    override suspend fun init(pos: Pos, posNext: PosNext) {
        // Only configure() below is wrapped in runCatching, so an exception thrown by this mapping
        // propagates out of init.
        val configuration = config.mapToPaymentDeviceConfiguration(pos, posNext)
        val configurator = GeniusCreditAuthorizationTerminalConfigurator(
            configuration,
            object {}.javaClass.`package`.implementationVersion,
        )
        // A failed configuration leaves the device uninitialized
        runCatching { configurator.configure() }.onSuccess {
            // The driver is stored before the flag is set, so initialized is never true while
            // terminal is unset.
            terminal = it
            initialized = true
        }.onFailure { logger.error("Terminal configuration failed", it) }
    }

    override suspend fun close() {
        // Skipping close when uninitialized avoids reading the unset lateinit terminal.
        if (initialized) terminal.close()
    }

    override suspend fun authorizeAdjustment(
        newPayment: Payment,
        oldPayment: Payment,
        salesTransaction: SalesTransaction,
        cashierNumber: String?
    ): Result<CreditAuthorizationTerminalDevice.Authorization> {
        // Adjustments are never sent to the terminal; callers get the notSupported result whatever
        // the arguments.
        return CreditAuthorizationTerminalDevice.notSupported
    }

    override suspend fun authorizePayment(
        payment: Payment,
        salesTransaction: SalesTransaction,
        cashierNumber: String?,
        serviceParameter: String?
    ): Result<CreditAuthorizationTerminalDevice.Authorization> {
        // The flag is checked before the amount conversion and currency lookup, so an
        // uninitialized device returns deviceNotInitialized even for a payment without currency.
        // movePointRight(2) followed by toBigInteger drops any fraction: 12.34 becomes 1234, and
        // 12.345 becomes 1234.5 and then 1234.
        if (!initialized) return CreditAuthorizationTerminalDevice.deviceNotInitialized
        // Amounts are passed to the terminal in cents
        return terminal.authorizeSales(
            payment.amount.movePointRight(2).toBigInteger().toKotlinBigInteger(),
            null,
            Currency(
                payment.currency?.key ?: throw NextException(
                    "No value was present for type ${String::class.simpleName}.",
                    MessageKey.GENERAL_ERROR
                )
            ),
            salesTransaction.number,
            salesTransaction.pos.number,
            cashierNumber,
            serviceParameter,
            eventListener,
        ).toResult().mapCatching { it.toCoreAuthorization() }
    }

    override suspend fun authorizeReversal(
        newPayment: Payment,
        oldPayment: Payment,
        salesTransaction: SalesTransaction,
        cashierNumber: String?
    ): Result<CreditAuthorizationTerminalDevice.Authorization> {
        if (!initialized) return CreditAuthorizationTerminalDevice.deviceNotInitialized
        // The amount and currency come from newPayment, but the reference data comes from the old
        // payment's authorization: a missing transaction number becomes an empty string and a
        // missing authorization time falls back to the current time.
        return terminal.authorizeVoid(
            newPayment.amount.movePointRight(2).toBigInteger().toKotlinBigInteger(),
            oldPayment.authorization?.transactionNumber ?: "",
            Currency(
                newPayment.currency?.key ?: throw NextException(
                    "No value was present for type ${String::class.simpleName}.",
                    MessageKey.GENERAL_ERROR
                )
            ),
            (oldPayment.authorization?.dateTime ?: OffsetDateTime.now()).toKotlinInstant(),
            salesTransaction.pos.number,
            oldPayment.authorization?.approvalCode,
            oldPayment.authorization?.slipNumber,
            oldPayment.authorization?.accountNumber,
            "",
            "",
            "",
            eventListener,
        ).toResult().mapCatching { it.toCoreAuthorization() }
    }

    override suspend fun authorizeTip(
        tipAmount: BigDecimal,
        oldPayment: Payment,
        salesTransaction: SalesTransaction,
        cashierNumber: String?
    ): Result<CreditAuthorizationTerminalDevice.Authorization> {
        // Also forwards the old authorization's settledAmountCent, already in cents, so it is only
        // converted to the Kotlin BigInteger type; it is null when the old payment has no
        // authorization.
        if (!initialized) return CreditAuthorizationTerminalDevice.deviceNotInitialized
        // The tip sent is the given tipAmount in cents. The currency comes from the old payment.
        return terminal.authorizeTip(
            tipAmount.movePointRight(2).toBigInteger().toKotlinBigInteger(),
            oldPayment.authorization?.transactionNumber ?: "",
            Currency(
                oldPayment.currency?.key ?: throw NextException(
                    "No value was present for type ${String::class.simpleName}.",
                    MessageKey.GENERAL_ERROR
                )
            ),
            oldPayment.authorization?.approvalCode,
            oldPayment.authorization?.slipNumber,
            oldPayment.authorization?.accountNumber,
            oldPayment.authorization?.settledAmountCent?.toKotlinBigInteger(),
            null,
            eventListener,
        ).toResult().mapCatching { it.toCoreAuthorization() }
    }

    /**
     * These operations check initialized first and use defaultEventListener on every call.
     */
    override suspend fun runEndOfDay() = if (!initialized) CreditAuthorizationTerminalDevice.deviceNotInitialized.toProcessingResultFailure() else terminal.runEndOfDay(defaultEventListener)

    /**
     * Returns the diagnosis print documents produced by the driver; param is forwarded unchanged.
     */
    override suspend fun runDiagnosis(param: String): ProcessingResult<List<net.selsania.korona.pos.payment.misc.Payment.PrintDocument>> =
        if (!initialized) CreditAuthorizationTerminalDevice.deviceNotInitialized.toProcessingResultFailure() else terminal.runDiagnosis(param, defaultEventListener)

    override suspend fun runRepeatReceipt() = if (!initialized) CreditAuthorizationTerminalDevice.deviceNotInitialized.toProcessingResultFailure() else terminal.runRepeatReceipt(defaultEventListener)

    override suspend fun runInitialization() = if (!initialized) CreditAuthorizationTerminalDevice.deviceNotInitialized.toProcessingResultFailure() else terminal.runInitialization(defaultEventListener)

    /**
     * Unlike the four listener-based operations above, this call and the maintenance, EBT balance
     * and abort calls take no event listener.
     */
    override suspend fun runConfiguration() = if (!initialized) CreditAuthorizationTerminalDevice.deviceNotInitialized.toProcessingResultFailure() else terminal.runConfiguration()

    override suspend fun runMaintenance(param: String) =
        if (!initialized) CreditAuthorizationTerminalDevice.deviceNotInitialized.toProcessingResultFailure() else terminal.runMaintenance(param)

    /**
     * Cash and food-stamp balance queries share one driver call and differ only in the EbtType
     * passed.
     */
    override suspend fun runEbtBalanceCash() = if (!initialized) CreditAuthorizationTerminalDevice.deviceNotInitialized.toProcessingResultFailure() else terminal.runEbtBalance(EbtType.CASH)

    override suspend fun runEbtBalanceFoodStamp() =
        if (!initialized) CreditAuthorizationTerminalDevice.deviceNotInitialized.toProcessingResultFailure() else terminal.runEbtBalance(EbtType.FOODSTAMP)

    /**
     * Calls the driver's abortCurrentWorkflow; when uninitialized it reports a failure instead of
     * doing nothing.
     */
    override suspend fun abortCurrentProcess() = if (!initialized) CreditAuthorizationTerminalDevice.deviceNotInitialized.toProcessingResultFailure() else terminal.abortCurrentWorkflow()
}
