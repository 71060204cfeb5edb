/*
 * Adapts a Square payment terminal device to the point-of-sale CreditAuthorizationTerminalDevice
 * interface. init builds a configurator from the device configuration and the given Pos, and
 * stores the device and sets initialized only when configuring succeeds. Every other method checks
 * that flag first and answers deviceNotInitialized while it is false. The four authorize methods
 * turn decimal amounts into cents, call the device and map its answer to a core Authorization
 * inside a Result; the three follow-up ones also copy reference data from the earlier payment's
 * authorization. The run and abort methods forward to the device and return its ProcessingResult
 * as it comes.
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
import net.selsania.korona.pos.payment.device.SquarePaymentCreditAuthorizationTerminalDevice
import net.selsania.korona.pos.payment.device.configuration.SquarePaymentCreditAuthorizationTerminalConfigurator
import net.selsania.korona.pos.payment.misc.Currency
import net.selsania.korona.pos.payment.misc.EbtType
import net.selsania.korona.pos.payment.misc.EventListener
import net.selsania.korona.pos.payment.misc.Payment.PrintDocument
import net.selsania.korona.pos.payment.misc.ProcessingResult
import net.selsania.korona.pos.payment.misc.util.toKotlinBigInteger
import net.selsania.korona.pos.payment.misc.util.toKotlinInstant

/**
 * initialized is a constructor var that init sets, and every guard reads only this flag. It must
 * therefore be false until init has assigned terminal, or the first guarded call throws
 * UninitializedPropertyAccessException.
 */
class SquarePaymentCreditAuthorizationTerminal(
    override val config: DeviceConfiguration,
    override var initialized: Boolean,
    override val posNext: PosNext,
    override val posId: UUID,
) : CreditAuthorizationTerminalDevice {

    /**
     * Assigned only by a successful init. Reading it before that throws, which is why the
     * authorize, run and abort methods and close check initialized first.
     */
    private lateinit var terminal: SquarePaymentCreditAuthorizationTerminalDevice
    /**
     * Read once at construction from defaultEventListener. The authorize calls pass this field,
     * while the end-of-day, diagnosis, repeat-receipt and initialization calls pass
     * defaultEventListener directly.
     */
    private val eventListener: EventListener = defaultEventListener

    override suspend fun init(pos: Pos, posNext: PosNext) {
        // The configuration is built from the pos and posNext given to init, not from the posNext
        // held by the constructor.
        val configurator = SquarePaymentCreditAuthorizationTerminalConfigurator(
            configuration = config.mapToPaymentDeviceConfiguration(
                pos = pos,
                posNext = posNext,
            ),
        )
        // A configuration failure is logged here, so terminal stays unassigned and initialized
        // stays false. Later authorize calls then return deviceNotInitialized instead of throwing.
        runCatching { configurator.configure() }.onSuccess {
            // terminal is assigned before the flag is set. A guard that sees initialized as true
            // therefore finds terminal set.
            terminal = it
            initialized = true
        }.onFailure { logger.error("Terminal configuration failed", it) }
    }

    override suspend fun close() {
        // Skips closing when terminal may never have been assigned, since touching an unassigned
        // lateinit property throws.
        if (initialized) {
            terminal.close()
        }
    }

    /**
     * Sends an adjustment built from the old authorization's tip, transaction number, approval
     * data and settled amount. Only the currency is read from newPayment. mapCatching turns an
     * exception thrown while converting the device answer into a failed Result.
     */
    override suspend fun authorizeAdjustment(
        newPayment: Payment,
        oldPayment: Payment,
        salesTransaction: SalesTransaction,
        cashierNumber: String?,
    ): Result<Authorization> =
        if (!initialized) {
            CreditAuthorizationTerminalDevice.deviceNotInitialized
        } else {
            // Every value is taken from the old payment's authorization. A missing authorization
            // gives a zero amount and an empty card token.
            terminal.authorizeAdjustment(
                tipAmountCent = (oldPayment.authorization?.tipAmountCent ?: BigInteger.ZERO).toKotlinBigInteger(),
                originalTransactionNumber = oldPayment.authorization?.transactionNumber.orEmpty(),
                currency = Currency(
                    newPayment.currency?.key
                        ?: throw NextException(
                            "No value was present for type ${String::class.simpleName}.",
                            MessageKey.GENERAL_ERROR,
                        ),
                ),
                originalApprovalCode = oldPayment.authorization?.approvalCode,
                originalSlipNumber = oldPayment.authorization?.slipNumber,
                accountNumber = oldPayment.authorization?.accountNumber,
                originalAmountCent = oldPayment.authorization?.settledAmountCent?.toKotlinBigInteger(),
                eventListener = eventListener,
            ).toResult().mapCatching { it.toCoreAuthorization() }
        }

    /**
     * If the payment has no currency key, a NextException is thrown out of this method rather than
     * returned as a failed Result, because the throw happens before toResult is reached. The same
     * holds in the other three authorize methods. Cashback is always sent as null, and the invoice
     * and POS numbers come from the sales transaction.
     */
    override suspend fun authorizePayment(
        payment: Payment,
        salesTransaction: SalesTransaction,
        cashierNumber: String?,
        serviceParameter: String?,
    ): Result<Authorization> =
        if (!initialized) {
            // The uninitialized case is reported as a Result, so callers handle it like any other
            // authorization failure.
            CreditAuthorizationTerminalDevice.deviceNotInitialized
        } else {
            // Converts to cents by shifting two places; toBigInteger drops any further fraction,
            // e.g. 12.345 gives 1234.
            terminal.authorizeSales(
                amountCent = payment.amount.movePointRight(2).toBigInteger().toKotlinBigInteger(),
                cashbackAmountCent = null,
                currency = Currency(
                    payment.currency?.key
                        ?: throw NextException(
                            "No value was present for type ${String::class.simpleName}.",
                            MessageKey.GENERAL_ERROR,
                        ),
                ),
                invoiceNumber = salesTransaction.number,
                posNumber = salesTransaction.pos.number,
                cashierNumber = cashierNumber,
                serviceParameter = serviceParameter,
                eventListener = eventListener,
            ).toResult().mapCatching { it.toCoreAuthorization() }
        }

    /**
     * Voids the earlier authorization for the new payment's amount, e.g. 19.99 becomes 1999 cents.
     * If the old authorization or its date is missing, the current time from Clock.System is sent
     * as the original transaction time. refData, refNumber and processData are always sent empty.
     */
    override suspend fun authorizeReversal(
        newPayment: Payment,
        oldPayment: Payment,
        salesTransaction: SalesTransaction,
        cashierNumber: String?,
    ): Result<Authorization> =
        if (!initialized) {
            CreditAuthorizationTerminalDevice.deviceNotInitialized
        } else {
            // The amount comes from the new payment, but the card token and approval data come
            // from the original authorization.
            terminal.authorizeVoid(
                amountCent = newPayment.amount.movePointRight(2).toBigInteger().toKotlinBigInteger(),
                originalTransactionNumber = oldPayment.authorization?.transactionNumber.orEmpty(),
                currency = Currency(
                    newPayment.currency?.key
                        ?: throw NextException(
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
            ).toResult().mapCatching { it.toCoreAuthorization() }
        }

    /**
     * Unlike adjustment and reversal, the currency here comes from oldPayment. tipAmount is
     * shifted two places, so 2.50 is sent as 250 cents, and a value such as 2.505 is cut to 250.
     * The fee amount is always null.
     */
    override suspend fun authorizeTip(
        tipAmount: BigDecimal,
        oldPayment: Payment,
        salesTransaction: SalesTransaction,
        cashierNumber: String?,
    ): Result<Authorization> =
        if (!initialized) {
            CreditAuthorizationTerminalDevice.deviceNotInitialized
        } else {
            // The tip amount comes from tipAmount; the other values are read from the old
            // authorization.
            terminal.authorizeTip(
                tipAmountCent = tipAmount.movePointRight(2).toBigInteger()
                    .toKotlinBigInteger(),
                originalTransactionNumber = oldPayment.authorization?.transactionNumber.orEmpty(),
                currency = Currency(
                    oldPayment.currency?.key
                        ?: throw NextException(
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
            ).toResult().mapCatching { it.toCoreAuthorization() }
        }

    /**
     * These maintenance calls answer deviceNotInitialized as a failed result until init
     * succeeds.
     */
    override suspend fun runEndOfDay(): ProcessingResult<List<PrintDocument>> =
        if (!initialized) CreditAuthorizationTerminalDevice.deviceNotInitialized.toProcessingResultFailure() else terminal.runEndOfDay(defaultEventListener)

    /**
     * param is passed to the device unchanged.
     */
    override suspend fun runDiagnosis(param: String): ProcessingResult<List<PrintDocument>> =
        if (!initialized) CreditAuthorizationTerminalDevice.deviceNotInitialized.toProcessingResultFailure() else terminal.runDiagnosis(param, defaultEventListener)

    /**
     * Asks the device to repeat its last receipt. Any documents it returns come back as the
     * result's list of PrintDocument.
     */
    override suspend fun runRepeatReceipt(): ProcessingResult<List<PrintDocument>> =
        if (!initialized) CreditAuthorizationTerminalDevice.deviceNotInitialized.toProcessingResultFailure() else terminal.runRepeatReceipt(defaultEventListener)

    /**
     * Runs the terminal's own initialization routine. This is separate from init, which must
     * already have succeeded for this call to reach the device.
     */
    override suspend fun runInitialization(): ProcessingResult<List<PrintDocument>> =
        if (!initialized) CreditAuthorizationTerminalDevice.deviceNotInitialized.toProcessingResultFailure() else terminal.runInitialization(defaultEventListener)

    /**
     * Unlike the calls above, runConfiguration and runMaintenance pass no event listener to the
     * device.
     */
    override suspend fun runConfiguration(): ProcessingResult<List<PrintDocument>> =
        if (!initialized) CreditAuthorizationTerminalDevice.deviceNotInitialized.toProcessingResultFailure() else terminal.runConfiguration()

    /**
     * param is forwarded unchanged to the device's maintenance call.
     */
    override suspend fun runMaintenance(param: String): ProcessingResult<List<PrintDocument>> =
        if (!initialized) CreditAuthorizationTerminalDevice.deviceNotInitialized.toProcessingResultFailure() else terminal.runMaintenance(param)

    /**
     * Both EBT balance queries use the same device call and differ only in the EbtType passed.
     */
    override suspend fun runEbtBalanceCash(): ProcessingResult<List<PrintDocument>> =
        if (!initialized) CreditAuthorizationTerminalDevice.deviceNotInitialized.toProcessingResultFailure() else terminal.runEbtBalance(EbtType.CASH)

    /**
     * Sends EbtType.FOODSTAMP, where the cash query sends EbtType.CASH.
     */
    override suspend fun runEbtBalanceFoodStamp(): ProcessingResult<List<PrintDocument>> =
        if (!initialized) CreditAuthorizationTerminalDevice.deviceNotInitialized.toProcessingResultFailure() else terminal.runEbtBalance(EbtType.FOODSTAMP)

    /**
     * Stops whatever workflow the device is running. The result carries Unit, because no documents
     * are produced.
     */
    override suspend fun abortCurrentProcess(): ProcessingResult<Unit> =
        if (!initialized) CreditAuthorizationTerminalDevice.deviceNotInitialized.toProcessingResultFailure() else terminal.abortCurrentWorkflow()
}
