/*
 * Adapts a payment-library Verifone Point device to the core CreditAuthorizationTerminalDevice
 * contract. init() builds a configurator from the mapped device configuration and stores the
 * configured device; every other call that reaches the device checks initialized first. Sales and
 * reversals send amounts in minor units together with the currency key, transaction and POS
 * numbers and an event listener. Their library result goes through toResult() and
 * toCoreAuthorization(). Maintenance runs and aborts return the library's ProcessingResult
 * unchanged, or a failure built from deviceNotInitialized when init() has not succeeded.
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
import net.selsania.korona.pos.next.core.devices.payment.CreditAuthorizationTerminalDevice.Authorization
import net.selsania.korona.pos.next.core.devices.payment.CreditAuthorizationTerminalDevice.Companion.deviceNotInitialized
import net.selsania.korona.pos.next.core.devices.payment.CreditAuthorizationTerminalDevice.Companion.notSupported
import net.selsania.korona.pos.next.core.utils.extensions.toCoreAuthorization
import net.selsania.korona.pos.next.core.utils.extensions.apiv3.mapToPaymentDeviceConfiguration
import net.selsania.korona.pos.next.core.utils.extensions.toProcessingResultFailure
import net.selsania.korona.pos.next.model.core.MessageKey
import net.selsania.korona.pos.payment.device.VerifonePointCreditAuthorizationTerminalDevice
import net.selsania.korona.pos.payment.device.configuration.VerifonePointCreditAuthorizationTerminalConfigurator
import net.selsania.korona.pos.payment.misc.Currency
import net.selsania.korona.pos.payment.misc.EbtType
import net.selsania.korona.pos.payment.misc.EventListener
import net.selsania.korona.pos.payment.misc.Payment.PrintDocument
import net.selsania.korona.pos.payment.misc.ProcessingResult
import net.selsania.korona.pos.payment.misc.util.toKotlinBigInteger
import net.selsania.korona.pos.payment.misc.util.toKotlinInstant

/**
 * Wraps the Verifone Point device as a credit authorization terminal. Adjustments and tips are
 * always answered with notSupported.
 */
class VerifonePointCreditAuthorizationTerminal(
    override val config: DeviceConfiguration,
    override var initialized: Boolean,
    override val posNext: PosNext,
    override val posId: UUID,
) : CreditAuthorizationTerminalDevice {

    /**
     * Assigned only in the success branch of init(); any read before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var terminal: VerifonePointCreditAuthorizationTerminalDevice

    /**
     * Taken from defaultEventListener when the object is built and passed to the sale and void
     * calls, while runEndOfDay, runDiagnosis, runRepeatReceipt and runInitialization read
     * defaultEventListener directly.
     */
    private val eventListener: EventListener = defaultEventListener

    /**
     * Builds the device configuration from the posNext parameter rather than the property of the
     * same name.
     */
    override suspend fun init(pos: Pos, posNext: PosNext) {
        // mapToPaymentDeviceConfiguration turns the core DeviceConfiguration into the payment
        // library's configuration for this POS.
        val configurator = VerifonePointCreditAuthorizationTerminalConfigurator(
            config.mapToPaymentDeviceConfiguration(pos, posNext)
        )
        // If configure() throws, the error is logged: terminal stays unassigned and initialized
        // keeps its constructor value.
        runCatching { configurator.configure() }.onSuccess {
            // terminal is assigned before initialized becomes true, so a method that passes the
            // initialized check always finds terminal set.
            terminal = it
            initialized = true
        }.onFailure { logger.error("Terminal configuration failed", it) }
    }

    override suspend fun close() {
        // terminal is lateinit, so it is read only when initialized is set.
        if (initialized) terminal.close()
    }

    override suspend fun authorizeAdjustment(
        newPayment: Payment,
        oldPayment: Payment,
        salesTransaction: SalesTransaction,
        cashierNumber: String?
    ): Result<Authorization> = notSupported

    override suspend fun authorizePayment(
        payment: Payment,
        salesTransaction: SalesTransaction,
        cashierNumber: String?,
        serviceParameter: String?
    ): Result<Authorization> {
        // Returns before touching terminal, which is unassigned until init succeeds.
        if (!initialized) return deviceNotInitialized

        // with(terminal) resolves authorizeSales on the device. toResult() turns its outcome into
        // a Kotlin Result, and mapCatching turns an exception from toCoreAuthorization into a
        // failed Result. A missing currency key throws NextException while the arguments are
        // built, outside mapCatching, so it leaves this method as an exception rather than as a
        // failure.
        return with(terminal) {
            // Amount goes in minor units. movePointRight(2) then toBigInteger() drops any further
            // fraction, so 12.34 becomes 1234 and 12.345 also becomes 1234.
            authorizeSales(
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
                eventListener
            )
        }.toResult().mapCatching { it.toCoreAuthorization() }
    }

    /**
     * The amount and currency come from newPayment, and the references to the original sale come
     * from oldPayment's authorization. Example: with no authorization on oldPayment, the
     * transaction number is sent as "", the time is now, and approval code, slip number and
     * account number are null.
     */
    override suspend fun authorizeReversal(
        newPayment: Payment,
        oldPayment: Payment,
        salesTransaction: SalesTransaction,
        cashierNumber: String?
    ): Result<Authorization> {
        if (!initialized) return deviceNotInitialized

        return with(terminal) {
            // Arguments in order: amount in minor units (same rounding as in authorizePayment),
            // original transaction number, currency, original time as an instant, POS number,
            // approval code, slip number, account number, three empty strings and the listener.
            authorizeVoid(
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
                eventListener
            )
        }.toResult().mapCatching { it.toCoreAuthorization() }
    }

    override suspend fun authorizeTip(
        tipAmount: BigDecimal,
        oldPayment: Payment,
        salesTransaction: SalesTransaction,
        cashierNumber: String?
    ): Result<Authorization> = notSupported

    /**
     * This and the following run and abort methods check initialized before they read terminal,
     * since the lateinit access throws before a successful init().
     */
    override suspend fun runEndOfDay(): ProcessingResult<List<PrintDocument>> {
        // deviceNotInitialized is a Result; toProcessingResultFailure() converts it so the failure
        // fits the ProcessingResult return type.
        if (!initialized) return deviceNotInitialized.toProcessingResultFailure()
        return terminal.runEndOfDay(defaultEventListener)
    }

    override suspend fun runDiagnosis(param: String): ProcessingResult<List<PrintDocument>> {
        if (!initialized) return deviceNotInitialized.toProcessingResultFailure()
        return terminal.runDiagnosis(param, defaultEventListener)
    }

    override suspend fun runRepeatReceipt(): ProcessingResult<List<PrintDocument>> {
        if (!initialized) return deviceNotInitialized.toProcessingResultFailure()
        return terminal.runRepeatReceipt(defaultEventListener)
    }

    override suspend fun runInitialization(): ProcessingResult<List<PrintDocument>> {
        if (!initialized) return deviceNotInitialized.toProcessingResultFailure()
        return terminal.runInitialization(defaultEventListener)
    }

    /**
     * Unlike the four runs above, runConfiguration and runMaintenance pass no event listener to
     * the device.
     */
    override suspend fun runConfiguration(): ProcessingResult<List<PrintDocument>> {
        if (!initialized) return deviceNotInitialized.toProcessingResultFailure()
        return terminal.runConfiguration()
    }

    override suspend fun runMaintenance(param: String): ProcessingResult<List<PrintDocument>> {
        if (!initialized) return deviceNotInitialized.toProcessingResultFailure()
        return terminal.runMaintenance(param)
    }

    /**
     * Both EBT balance queries call runEbtBalance and differ only in the EbtType, CASH here and
     * FOODSTAMP below.
     */
    override suspend fun runEbtBalanceCash(): ProcessingResult<List<PrintDocument>> {
        if (!initialized) return deviceNotInitialized.toProcessingResultFailure()
        return terminal.runEbtBalance(EbtType.CASH)
    }

    override suspend fun runEbtBalanceFoodStamp(): ProcessingResult<List<PrintDocument>> {
        if (!initialized) return deviceNotInitialized.toProcessingResultFailure()
        return terminal.runEbtBalance(EbtType.FOODSTAMP)
    }

    /**
     * Stops whatever workflow the device is running; the result carries Unit, so success has no
     * print documents.
     */
    override suspend fun abortCurrentProcess(): ProcessingResult<Unit> {
        if (!initialized) return deviceNotInitialized.toProcessingResultFailure()
        return terminal.abortCurrentWorkflow()
    }
}
