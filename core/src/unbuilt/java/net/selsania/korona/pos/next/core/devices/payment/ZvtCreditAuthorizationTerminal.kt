/*
 * Adapts the payment library's ZVT terminal device to the POS credit authorization terminal
 * interface. init builds the device from the POS device configuration and records the outcome in
 * initialized. authorizePayment and authorizeReversal check that flag, convert decimal amounts to
 * cents, call the device, and turn its reply into a Result of a core authorization through
 * toResult and toCoreAuthorization. Adjustments and tips always answer notSupported, while the run
 * and abort calls go straight to the device.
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
import net.selsania.korona.pos.next.core.utils.extensions.apiv3.mapToPaymentDeviceConfiguration
import net.selsania.korona.pos.next.model.core.MessageKey
import net.selsania.korona.pos.payment.device.ZvtCreditAuthorizationTerminalDevice
import net.selsania.korona.pos.payment.device.configuration.ZvtCreditAuthorizationTerminalConfigurator
import net.selsania.korona.pos.payment.misc.Currency
import net.selsania.korona.pos.payment.misc.EbtType
import net.selsania.korona.pos.payment.misc.EventListener
import net.selsania.korona.pos.payment.misc.util.toKotlinBigInteger
import net.selsania.korona.pos.payment.misc.util.toKotlinInstant

/**
 * initialized is the only guard the authorization calls consult, and init sets it from the result
 * of configure().
 */
class ZvtCreditAuthorizationTerminal(
    override val config: DeviceConfiguration,
    override var initialized: Boolean,
    override val posNext: PosNext,
    override val posId: UUID
) : CreditAuthorizationTerminalDevice {
    /**
     * Handed to authorizeSales and authorizeVoid; the run calls below pass defaultEventListener
     * directly instead of this field.
     */
    private val eventListener: EventListener = defaultEventListener

    /**
     * Assigned only when configure() succeeds in init.
     */
    private lateinit var terminal: ZvtCreditAuthorizationTerminalDevice


    override suspend fun init(pos: Pos, posNext: PosNext) {
        // The mapping uses init's own pos and posNext parameters; the posNext parameter shadows
        // the property of the same name.
        val configurator = ZvtCreditAuthorizationTerminalConfigurator(
            config.mapToPaymentDeviceConfiguration(pos, posNext)
        )
        // A failing configure() clears initialized and is rethrown to the caller; terminal stays
        // unassigned, so later calls must not rely on init having
        // succeeded.
        runCatching { configurator.configure() }.onSuccess {
            terminal = it
            initialized = true
        }.onFailure {
            initialized = false
            throw it
        }
    }


    override suspend fun close() {
        // Guarded because terminal is lateinit; reading it before a successful init would throw
        // UninitializedPropertyAccessException.
        if (initialized) {
            terminal.close()
        }
    }

    /**
     * Adjustments are rejected without touching terminal, so this also works when the device is
     * not initialized.
     */
    override suspend fun authorizeAdjustment(
        newPayment: Payment,
        oldPayment: Payment,
        salesTransaction: SalesTransaction,
        cashierNumber: String?
    ) = CreditAuthorizationTerminalDevice.notSupported

    /**
     * When not initialized, the result is deviceNotInitialized rather than an exception. A payment
     * whose currency has no key throws NextException before the terminal is contacted. The
     * transaction number and the pos number identify the sale, and cashierNumber travels as
     * customerReceiptKey.
     */
    override suspend fun authorizePayment(
        payment: Payment,
        salesTransaction: SalesTransaction,
        cashierNumber: String?,
        serviceParameter: String?
    ) = if (!initialized) {
        CreditAuthorizationTerminalDevice.deviceNotInitialized
    } else {
        // The amount is sent in cents: 12.34 becomes 1234. toBigInteger() drops any digits past
        // the second decimal, so 12.345 becomes 1234.
        terminal.authorizeSales(
            preSumCent = payment.amount.movePointRight(2).toBigInteger().toKotlinBigInteger(),
            null,
            currency = Currency(
                payment.currency?.key ?: throw NextException(
                    "No value was present for type ${String::class.simpleName}.",
                    MessageKey.GENERAL_ERROR
                )
            ),
            transactionNumber = salesTransaction.number,
            posId = salesTransaction.pos.number,
            customerReceiptKey = cashierNumber,
            vusMessage = serviceParameter,
            eventListener = eventListener
        ).toResult().mapCatching { it.toCoreAuthorization() }
    }

    /**
     * The cashierNumber parameter is not forwarded; cashierNumber, vusMessage and
     * customerReceiptKey are sent as empty strings.
     */
    override suspend fun authorizeReversal(
        newPayment: Payment,
        oldPayment: Payment,
        salesTransaction: SalesTransaction,
        cashierNumber: String?
    ): Result<CreditAuthorizationTerminalDevice.Authorization> {
        return if (!initialized) {
            // This inner return leaves the function directly with the same value the if expression
            // would have produced.
            return CreditAuthorizationTerminalDevice.deviceNotInitialized
        } else {
            // The amount comes from the new payment, while the trace number, time, approval code,
            // slip and account number come from the original payment's authorization.
            terminal.authorizeVoid(
                preSumCent = newPayment.amount.movePointRight(2).toBigInteger().toKotlinBigInteger(),
                originalSystemTraceNumber = oldPayment.authorization?.transactionNumber ?: "",
                currency = Currency(
                    newPayment.currency?.key ?: throw NextException(
                        "No value was present for type ${String::class.simpleName}.",
                        MessageKey.GENERAL_ERROR
                    )
                ),
                originalTransactionTime = (oldPayment.authorization?.dateTime ?: OffsetDateTime.now()).toKotlinInstant(),
                posId = salesTransaction.pos.number,
                originalTransactionAuthNumber = oldPayment.authorization?.approvalCode,
                originalSlipNumber = oldPayment.authorization?.slipNumber,
                primaryAcctNumber = oldPayment.authorization?.accountNumber,
                cashierNumber = "",
                vusMessage = "",
                customerReceiptKey = "",
                eventListener = eventListener
            ).toResult().mapCatching { it.toCoreAuthorization() }
        }
    }

    /**
     * Tips are rejected without touching terminal, so this also works when the device is not
     * initialized.
     */
    override suspend fun authorizeTip(
        tipAmount: BigDecimal,
        oldPayment: Payment,
        salesTransaction: SalesTransaction,
        cashierNumber: String?
    ) = CreditAuthorizationTerminalDevice.notSupported

    /**
     * These calls read terminal without checking initialized, so they throw
     * UninitializedPropertyAccessException unless init has completed successfully.
     */
    override suspend fun runEndOfDay() = terminal.runEndOfDay(defaultEventListener)
    /**
     * Only diagnosis and the calls up to runInitialization take an event listener;
     * runConfiguration and runMaintenance do not.
     */
    override suspend fun runDiagnosis(systemOut: String) = terminal.runDiagnosis(systemOut, defaultEventListener)
    override suspend fun runRepeatReceipt() = terminal.runRepeatReceipt(defaultEventListener)
    override suspend fun runInitialization() = terminal.runInitialization(defaultEventListener)
    override suspend fun runConfiguration() = terminal.runConfiguration()
    override suspend fun runMaintenance(commandLine: String) = terminal.runMaintenance(commandLine)
    /**
     * Both EBT balance calls use the same device method and differ only in the EbtType passed,
     * CASH here and FOODSTAMP below.
     */
    override suspend fun runEbtBalanceCash() = terminal.runEbtBalance(EbtType.CASH)
    override suspend fun runEbtBalanceFoodStamp() = terminal.runEbtBalance(EbtType.FOODSTAMP)
    /**
     * Maps to the device's abortCurrentWorkflow, so an abort also requires terminal to have been
     * assigned by init.
     */
    override suspend fun abortCurrentProcess() = terminal.abortCurrentWorkflow()
}
