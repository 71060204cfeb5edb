/*
 * Adapts a Dejavoo payment terminal device from the payment library to the POS
 * CreditAuthorizationTerminalDevice interface. init turns the device configuration into a
 * configured terminal; only when that succeeds does it store the terminal and set initialized.
 * Every method that uses the terminal checks that flag first, so init has to succeed before
 * anything reaches the device. Payment, reversal and tip authorizations convert decimal amounts to
 * cents and take currency and earlier authorization references from Payment records. They call the
 * terminal with the shared event listener and map its answer into a core Authorization through
 * toResult and mapCatching.
 */
package net.selsania.korona.pos.next.core.devices.payment

import java.math.BigDecimal
import java.util.UUID

import kotlinx.datetime.Clock

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.DeviceConfiguration
import net.selsania.korona.pos.next.core.data.models.payment.Payment
import net.selsania.korona.pos.next.core.data.models.pos.Pos
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.utils.extensions.toCoreAuthorization
import net.selsania.korona.pos.next.core.utils.extensions.apiv3.mapToPaymentDeviceConfiguration
import net.selsania.korona.pos.next.core.utils.extensions.toProcessingResultFailure
import net.selsania.korona.pos.next.model.core.MessageKey
import net.selsania.korona.pos.payment.device.DejavooCreditAuthorizationTerminalDevice
import net.selsania.korona.pos.payment.device.configuration.DejavooCreditAuthorizationTerminalConfigurator
import net.selsania.korona.pos.payment.misc.Currency
import net.selsania.korona.pos.payment.misc.EbtType
import net.selsania.korona.pos.payment.misc.util.toKotlinBigInteger
import net.selsania.korona.pos.payment.misc.util.toKotlinInstant

/**
 * initialized is a constructor var, so the caller gives its starting value; inside this class only
 * init changes it, and only to true.
 */
class DejavooCreditAuthorizationTerminal(
    override val config: DeviceConfiguration,
    override var initialized: Boolean,
    override val posNext: PosNext,
    override val posId: UUID
) : CreditAuthorizationTerminalDevice {
    /**
     * Assigned only on init's success path; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var terminal: DejavooCreditAuthorizationTerminalDevice

    /**
     * The authorization calls pass this value, taken from defaultEventListener when the object is
     * built, while the maintenance calls below read defaultEventListener directly.
     */
    private val eventListener = defaultEventListener

    /**
     * The configuration is mapped with the posNext argument, not the posNext property of this
     * class.
     */
    override suspend fun init(pos: Pos, posNext: PosNext) {
        // The mapping runs outside runCatching, so an exception from
        // mapToPaymentDeviceConfiguration leaves init instead of being logged.
        val configurator = DejavooCreditAuthorizationTerminalConfigurator(
            config.mapToPaymentDeviceConfiguration(pos, posNext)
        )
        // A failed configure is logged: terminal stays unassigned and initialized keeps its
        // passed-in value, so the authorize methods' flag check is the only guard against using
        // it.
        runCatching { configurator.configure() }.onSuccess { paymentTerminal ->
            terminal = paymentTerminal
            // The flag is set after terminal is assigned, so a true value set here means terminal
            // can be read.
            initialized = true
        }.onFailure { logger.error("Terminal configuration failed", it) }
    }

    override suspend fun close() {
        // terminal is lateinit, so close is skipped unless init set it up.
        if (initialized) terminal.close()
    }

    /**
     * Returns notSupported without checking initialized, so even a device that was never set up
     * reports adjustments as unsupported.
     */
    override suspend fun authorizeAdjustment(
        newPayment: Payment,
        oldPayment: Payment,
        salesTransaction: SalesTransaction,
        cashierNumber: String?
    ): Result<CreditAuthorizationTerminalDevice.Authorization> =
        CreditAuthorizationTerminalDevice.notSupported

    /**
     * A payment without a currency throws NextException out of this method instead of returning a
     * failed Result, because the key is read while the call arguments are built. Errors raised by
     * toCoreAuthorization become a failed Result through mapCatching.
     */
    override suspend fun authorizePayment(
        payment: Payment,
        salesTransaction: SalesTransaction,
        cashierNumber: String?,
        serviceParameter: String?
    ): Result<CreditAuthorizationTerminalDevice.Authorization> {
        // Logged before the flag check, so it also appears when the call ends in
        // deviceNotInitialized.
        logger.debug("Starting payment authorization...")

        return if (initialized)
            // Amounts go to the terminal in cents; toBigInteger drops any fraction beyond two
            // decimals, so 12.34 becomes 1234 and 12.345 also becomes 1234.
            terminal.authorizeSales(
                amountCent = payment.amount.movePointRight(2).toBigInteger().toKotlinBigInteger(),
                cashbackAmountCent = null,
                currency = Currency(
                    payment.currency?.key ?: throw NextException(
                        "No value was present for type ${String::class.simpleName}.",
                        MessageKey.GENERAL_ERROR
                    )
                ),
                invoiceNumber = salesTransaction.number,
                posNumber = salesTransaction.pos.number,
                cashierNumber = cashierNumber,
                serviceParameter = serviceParameter,
                eventListener = eventListener
            ).toResult().mapCatching { it.toCoreAuthorization() }
        else CreditAuthorizationTerminalDevice.deviceNotInitialized
    }

    /**
     * Like authorizePayment, a missing currency on newPayment throws instead of failing the
     * Result. A new amount of 5.00 is sent as 500 cents.
     */
    override suspend fun authorizeReversal(
        newPayment: Payment,
        oldPayment: Payment,
        salesTransaction: SalesTransaction,
        cashierNumber: String?
    ): Result<CreditAuthorizationTerminalDevice.Authorization> {
        // Logged before the flag check, so it also appears for an uninitialized device.
        logger.debug("Starting reversal authorization...")

        return if (initialized)
            // The void sends the new payment's amount and currency but refers to the old payment's
            // authorization. A missing transaction or slip number is sent as an empty string, and
            // a missing authorization time falls back to the current time.
            terminal.authorizeVoid(
                amountCent = newPayment.amount.movePointRight(2).toBigInteger().toKotlinBigInteger(),
                originalTransactionNumber = oldPayment.authorization?.transactionNumber.orEmpty(),
                currency = Currency(
                    newPayment.currency?.key ?: throw NextException(
                        "No value was present for type ${String::class.simpleName}.",
                        MessageKey.GENERAL_ERROR
                    )
                ),
                originalTransactionDateTime = oldPayment.authorization?.dateTime?.toKotlinInstant() ?: Clock.System.now(),
                posNumber = salesTransaction.pos.number,
                originalApprovalCode = oldPayment.authorization?.approvalCode,
                originalSlipNumber = oldPayment.authorization?.slipNumber.orEmpty(),
                accountNumber = oldPayment.authorization?.accountNumber,
                refData = "",
                refNumber = "",
                processData = "",
                eventListener = eventListener
            ).toResult().mapCatching { it.toCoreAuthorization() }
        else CreditAuthorizationTerminalDevice.deviceNotInitialized
    }

    /**
     * A missing currency on oldPayment throws NextException out of this method. A tip of 2.50 goes
     * to the terminal as 250 cents.
     */
    override suspend fun authorizeTip(
        tipAmount: BigDecimal,
        oldPayment: Payment,
        salesTransaction: SalesTransaction,
        cashierNumber: String?
    ): Result<CreditAuthorizationTerminalDevice.Authorization> {
        // Logged before the flag check, as in the other authorize methods.
        logger.debug("Starting tip authorization...")

        // Unlike the void call, the slip number is passed through as nullable instead of being
        // replaced by an empty string.
        return if (initialized)
            // The tip is tied to the original sale: currency, references and the settled amount
            // come from the old payment, and originalAmountCent is null when that payment has no
            // authorization.
            terminal.authorizeTip(
                tipAmountCent = tipAmount.movePointRight(2).toBigInteger().toKotlinBigInteger(),
                originalTransactionNumber = oldPayment.authorization?.transactionNumber.orEmpty(),
                currency = Currency(
                    oldPayment.currency?.key ?: throw NextException(
                        "No value was present for type ${String::class.simpleName}.",
                        MessageKey.GENERAL_ERROR
                    )
                ),
                originalApprovalCode = oldPayment.authorization?.approvalCode,
                originalSlipNumber = oldPayment.authorization?.slipNumber,
                accountNumber = oldPayment.authorization?.accountNumber,
                originalAmountCent = oldPayment.authorization?.settledAmountCent?.toKotlinBigInteger(),
                feeAmount = null,
                eventListener = eventListener
            ).toResult().mapCatching { it.toCoreAuthorization() }
        else CreditAuthorizationTerminalDevice.deviceNotInitialized
    }

    /**
     * These maintenance calls check initialized first and answer deviceNotInitialized as a failed
     * result, since reading the unassigned lateinit terminal throws.
     */
    override suspend fun runEndOfDay() = if (!initialized) CreditAuthorizationTerminalDevice.deviceNotInitialized.toProcessingResultFailure() else terminal.runEndOfDay(defaultEventListener)

    /**
     * param is forwarded unchanged to the terminal's diagnosis call.
     */
    override suspend fun runDiagnosis(param: String) = if (!initialized) CreditAuthorizationTerminalDevice.deviceNotInitialized.toProcessingResultFailure() else terminal.runDiagnosis(
        param = param,
        eventListener = defaultEventListener
    )

    /**
     * Forwards to the terminal's repeat-receipt call with the default event listener.
     */
    override suspend fun runRepeatReceipt() = if (!initialized) CreditAuthorizationTerminalDevice.deviceNotInitialized.toProcessingResultFailure() else terminal.runRepeatReceipt(
        eventListener = defaultEventListener
    )

    /**
     * Forwards to the terminal's initialization routine. It does not change the initialized flag,
     * which only init sets.
     */
    override suspend fun runInitialization() = if (!initialized) CreditAuthorizationTerminalDevice.deviceNotInitialized.toProcessingResultFailure() else terminal.runInitialization(
        eventListener = defaultEventListener
    )

    /**
     * Unlike the diagnosis, receipt and initialization calls, this one passes no event listener.
     */
    override suspend fun runConfiguration() = if (!initialized) CreditAuthorizationTerminalDevice.deviceNotInitialized.toProcessingResultFailure() else terminal.runConfiguration()

    /**
     * param is forwarded unchanged to the terminal's maintenance call.
     */
    override suspend fun runMaintenance(param: String) = if (!initialized) CreditAuthorizationTerminalDevice.deviceNotInitialized.toProcessingResultFailure() else terminal.runMaintenance(param)

    /**
     * Both EBT balance methods use the same terminal call and differ only in the EbtType passed,
     * here CASH.
     */
    override suspend fun runEbtBalanceCash() = if (!initialized) CreditAuthorizationTerminalDevice.deviceNotInitialized.toProcessingResultFailure() else terminal.runEbtBalance(type = EbtType.CASH)

    /**
     * Same call as runEbtBalanceCash, with EbtType.FOODSTAMP.
     */
    override suspend fun runEbtBalanceFoodStamp() = if (!initialized) CreditAuthorizationTerminalDevice.deviceNotInitialized.toProcessingResultFailure() else terminal.runEbtBalance(type = EbtType.FOODSTAMP)

    /**
     * Forwards to the terminal's abortCurrentWorkflow, which may stop a running authorization.
     */
    override suspend fun abortCurrentProcess() = if (!initialized) CreditAuthorizationTerminalDevice.deviceNotInitialized.toProcessingResultFailure() else terminal.abortCurrentWorkflow()
}
