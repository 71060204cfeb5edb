/*
 * Adapts a Payworks payment terminal to the point of sale's CreditAuthorizationTerminalDevice
 * interface. init hands the device configuration, mapped for the given Pos, to a configurator that
 * builds the underlying device; only on success is that device stored and the instance marked
 * initialized. Every later operation checks initialized first and then forwards to the device. The
 * authorize methods turn core payments into cent amounts, a currency and data from the earlier
 * authorization, then map the device result into a core Authorization. The run and abort methods
 * return the device's ProcessingResult unchanged, and close acts only after a successful init.
 */
package net.selsania.korona.pos.next.core.devices.payment

import java.math.BigDecimal
import java.math.BigInteger
import java.util.UUID

import kotlinx.datetime.Clock

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.DeviceConfiguration
import net.selsania.korona.pos.next.core.data.models.payment.Payment
import net.selsania.korona.pos.next.core.data.models.pos.Pos
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.devices.payment.CreditAuthorizationTerminalDevice.Authorization
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.utils.extensions.toCoreAuthorization
import net.selsania.korona.pos.next.core.utils.extensions.apiv3.mapToPaymentDeviceConfiguration
import net.selsania.korona.pos.next.core.utils.extensions.toProcessingResultFailure
import net.selsania.korona.pos.next.model.core.MessageKey
import net.selsania.korona.pos.payment.device.PayworksCreditAuthorizationTerminalDevice
import net.selsania.korona.pos.payment.device.configuration.PayworksCreditAuthorizationTerminalConfigurator
import net.selsania.korona.pos.payment.misc.Currency
import net.selsania.korona.pos.payment.misc.EbtType
import net.selsania.korona.pos.payment.misc.EventListener
import net.selsania.korona.pos.payment.misc.Payment.PrintDocument
import net.selsania.korona.pos.payment.misc.ProcessingResult
import net.selsania.korona.pos.payment.misc.util.toKotlinBigInteger
import net.selsania.korona.pos.payment.misc.util.toKotlinInstant

/**
 * The mutable initialized flag is shared by all methods and is the only gate in front of terminal,
 * so it must be true only once terminal has been assigned.
 */
class PayworksCreditAuthorizationTerminal(
    override val config: DeviceConfiguration,
    override var initialized: Boolean,
    override val posNext: PosNext,
    override val posId: UUID,
) : CreditAuthorizationTerminalDevice {

    /**
     * Assigned solely in init from the configurator's result; reading this lateinit property
     * before that throws UninitializedPropertyAccessException, which is why each access sits
     * behind the initialized check.
     */
    private lateinit var terminal: PayworksCreditAuthorizationTerminalDevice

    /**
     * Passed to the four authorize calls; the run methods that take a listener pass
     * defaultEventListener directly, which is the same value this field holds.
     */
    private val eventListener: EventListener = defaultEventListener

    /**
     * Inside this method posNext refers to the parameter, which shadows the constructor property
     * of the same name; both it and pos feed the mapping into the payment device configuration.
     */
    override suspend fun init(
        pos: Pos,
        posNext: PosNext,
    ) {
        // Any exception from configure() is caught and logged here, so a failed configuration
        // leaves terminal unassigned and initialized unchanged instead of propagating.
        val result = PayworksCreditAuthorizationTerminalConfigurator(
            config.mapToPaymentDeviceConfiguration(pos, posNext),
        ).runCatching { configure() }
        if (result.isSuccess) {
            terminal = result.getOrThrow()
            // Set only after terminal is assigned, so the guard in the other methods never lets
            // them reach an unassigned terminal.
            initialized = true
        } else {
            logger.error("Terminal configuration failed", result.exceptionOrNull())
        }
    }

    override suspend fun close() {
        // Without a successful init there is no terminal to close, so this returns quietly;
        // initialized is left as it is after closing.
        if (!initialized) return
        terminal.close()
    }

    /**
     * Sends a sale for payment.amount with no cashback amount; invoice and POS numbers come from
     * the sales transaction, and cashier number and service parameter are passed through
     * unchanged, possibly null.
     */
    override suspend fun authorizePayment(
        payment: Payment,
        salesTransaction: SalesTransaction,
        cashierNumber: String?,
        serviceParameter: String?,
    ): Result<Authorization> {
        if (!initialized) return CreditAuthorizationTerminalDevice.deviceNotInitialized
        // Amounts become cents by shifting the decimal point two places and dropping any remaining
        // fraction, e.g. 19.99 gives 1999 and 12.345 gives 1234. A payment without a currency
        // throws NextException while the arguments are evaluated, so the terminal is never called
        // and the exception leaves this method instead of coming back as a failed Result.
        val result = terminal.authorizeSales(
            // amount in cents
            amountCent = payment.amount.movePointRight(2).toBigInteger().toKotlinBigInteger(),
            cashbackAmountCent = null,
            currency = Currency(
                payment.currency?.key ?: throw NextException(
                    "No value was present for type ${String::class.simpleName}.",
                    MessageKey.GENERAL_ERROR,
                ),
            ),
            invoiceNumber = salesTransaction.number,
            posNumber = salesTransaction.pos.number,
            cashierNumber = cashierNumber,
            serviceParameter = serviceParameter,
            eventListener = eventListener,
        ).toResult()
        // The device result is mapped into a core Authorization inside runCatching, so an
        // exception during that mapping is returned as a failure instead of thrown.
        if (result.isSuccess) {
            return result.runCatching { getOrThrow().toCoreAuthorization() }
        }
        // A failed Result carries only its exception, so viewing it under the Authorization type
        // parameter passes the device's error through without touching any value; the same pattern
        // ends each authorize method.
        @Suppress("UNCHECKED_CAST")
        return result as Result<Authorization>
    }

    override suspend fun authorizeAdjustment(
        newPayment: Payment,
        oldPayment: Payment,
        salesTransaction: SalesTransaction,
        cashierNumber: String?,
    ): Result<Authorization> {
        if (!initialized) return CreditAuthorizationTerminalDevice.deviceNotInitialized
        // Every value sent comes from oldPayment: the tip from its authorization, or zero when
        // absent, the transaction number or else an empty string, and the approval code, slip
        // number, account number and settled amount, each null when the authorization is missing.
        val result = terminal.authorizeAdjustment(
            tipAmountCent = oldPayment.authorization?.tipAmountCent?.toKotlinBigInteger() ?: BigInteger.ZERO.toKotlinBigInteger(),
            originalTransactionNumber = oldPayment.authorization?.transactionNumber ?: "",
            currency = Currency(
                oldPayment.currency?.key ?: throw NextException(
                    "No value was present for type ${String::class.simpleName}.",
                    MessageKey.GENERAL_ERROR,
                ),
            ),
            originalApprovalCode = oldPayment.authorization?.approvalCode,
            originalSlipNumber = oldPayment.authorization?.slipNumber,
            accountNumber = oldPayment.authorization?.accountNumber,
            originalAmountCent = oldPayment.authorization?.settledAmountCent?.toKotlinBigInteger(),
            eventListener = eventListener,
        ).toResult()
        if (result.isSuccess) {
            return result.runCatching { getOrThrow().toCoreAuthorization() }
        }
        @Suppress("UNCHECKED_CAST")
        return result as Result<Authorization>
    }

    override suspend fun authorizeReversal(
        newPayment: Payment,
        oldPayment: Payment,
        salesTransaction: SalesTransaction,
        cashierNumber: String?,
    ): Result<Authorization> {
        if (!initialized) return CreditAuthorizationTerminalDevice.deviceNotInitialized
        // The void carries newPayment's amount and currency but oldPayment's authorization
        // details; when that authorization has no date and time, the current moment from
        // Clock.System is sent as the original transaction time, and the ref and process data
        // fields are sent empty.
        val result = terminal.authorizeVoid(
            amountCent = newPayment.amount.movePointRight(2).toBigInteger().toKotlinBigInteger(),
            originalTransactionNumber = oldPayment.authorization?.transactionNumber ?: "",
            currency = Currency(
                newPayment.currency?.key ?: throw NextException(
                    "No value was present for type ${String::class.simpleName}.",
                    MessageKey.GENERAL_ERROR,
                ),
            ),
            originalTransactionDateTime = oldPayment.authorization?.dateTime?.toKotlinInstant() ?: Clock.System.now(),
            posNumber = salesTransaction.pos.number,
            originalApprovalCode = oldPayment.authorization?.approvalCode,
            originalSlipNumber = oldPayment.authorization?.slipNumber,
            accountNumber = oldPayment.authorization?.accountNumber,
            refData = "",
            refNumber = "",
            processData = "",
            eventListener = eventListener,
        ).toResult()
        if (result.isSuccess) {
            return result.runCatching { getOrThrow().toCoreAuthorization() }
        }
        @Suppress("UNCHECKED_CAST")
        return result as Result<Authorization>
    }

    /**
     * Currency and every original reference come from oldPayment, which must have a currency or
     * NextException is thrown before the device is reached; no fee amount is sent.
     */
    override suspend fun authorizeTip(
        tipAmount: BigDecimal,
        oldPayment: Payment,
        salesTransaction: SalesTransaction,
        cashierNumber: String?,
    ): Result<Authorization> {
        if (!initialized) return CreditAuthorizationTerminalDevice.deviceNotInitialized
        // The tip sent is the tipAmount argument, converted to cents.
        val result = terminal.authorizeTip(
            tipAmountCent = tipAmount.movePointRight(2).toBigInteger().toKotlinBigInteger(),
            originalTransactionNumber = oldPayment.authorization?.transactionNumber ?: "",
            currency = Currency(
                oldPayment.currency?.key ?: throw NextException(
                    "No value was present for type ${String::class.simpleName}.",
                    MessageKey.GENERAL_ERROR,
                ),
            ),
            originalApprovalCode = oldPayment.authorization?.approvalCode,
            originalSlipNumber = oldPayment.authorization?.slipNumber,
            accountNumber = oldPayment.authorization?.accountNumber,
            originalAmountCent = oldPayment.authorization?.settledAmountCent?.toKotlinBigInteger(),
            feeAmount = null,
            eventListener = eventListener,
        ).toResult()
        if (result.isSuccess) {
            return result.runCatching { getOrThrow().toCoreAuthorization() }
        }
        @Suppress("UNCHECKED_CAST")
        return result as Result<Authorization>
    }

    /**
     * This and the following operations reach terminal only after the initialized check, and
     * answer deviceNotInitialized as a failed result before a successful init.
     */
    override suspend fun runEndOfDay(): ProcessingResult<List<PrintDocument>> {
        if (!initialized) return CreditAuthorizationTerminalDevice.deviceNotInitialized.toProcessingResultFailure()
        // The terminal's ProcessingResult, including its print documents, is returned unchanged.
        return terminal.runEndOfDay(defaultEventListener)
    }

    override suspend fun runDiagnosis(param: String): ProcessingResult<List<PrintDocument>> {
        if (!initialized) return CreditAuthorizationTerminalDevice.deviceNotInitialized.toProcessingResultFailure()
        return terminal.runDiagnosis(param, defaultEventListener)
    }

    override suspend fun runRepeatReceipt(): ProcessingResult<List<PrintDocument>> {
        if (!initialized) return CreditAuthorizationTerminalDevice.deviceNotInitialized.toProcessingResultFailure()
        return terminal.runRepeatReceipt(defaultEventListener)
    }

    override suspend fun runInitialization(): ProcessingResult<List<PrintDocument>> {
        if (!initialized) return CreditAuthorizationTerminalDevice.deviceNotInitialized.toProcessingResultFailure()
        return terminal.runInitialization(defaultEventListener)
    }

    override suspend fun runConfiguration(): ProcessingResult<List<PrintDocument>> {
        if (!initialized) return CreditAuthorizationTerminalDevice.deviceNotInitialized.toProcessingResultFailure()
        // Unlike end of day, diagnosis, repeat receipt and initialization, configuration and
        // maintenance are started without an event listener.
        return terminal.runConfiguration()
    }

    override suspend fun runMaintenance(param: String): ProcessingResult<List<PrintDocument>> {
        if (!initialized) return CreditAuthorizationTerminalDevice.deviceNotInitialized.toProcessingResultFailure()
        return terminal.runMaintenance(param)
    }

    override suspend fun runEbtBalanceCash(): ProcessingResult<List<PrintDocument>> {
        if (!initialized) return CreditAuthorizationTerminalDevice.deviceNotInitialized.toProcessingResultFailure()
        // Both EBT balance queries share one device call and differ only in the EbtType passed,
        // CASH here and FOODSTAMP below.
        return terminal.runEbtBalance(EbtType.CASH)
    }

    override suspend fun runEbtBalanceFoodStamp(): ProcessingResult<List<PrintDocument>> {
        if (!initialized) return CreditAuthorizationTerminalDevice.deviceNotInitialized.toProcessingResultFailure()
        return terminal.runEbtBalance(EbtType.FOODSTAMP)
    }

    override suspend fun abortCurrentProcess(): ProcessingResult<Unit> {
        if (!initialized) return CreditAuthorizationTerminalDevice.deviceNotInitialized.toProcessingResultFailure()
        // Asks the device to abort its current workflow; the outcome carries no data, only success
        // or failure.
        return terminal.abortCurrentWorkflow()
    }
}
