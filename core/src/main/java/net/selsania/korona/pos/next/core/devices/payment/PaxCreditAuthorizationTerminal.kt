/*
 * Adapts the payment library's PAX terminal to the POS credit terminal interface, and init must
 * succeed before any other call can reach the device. init builds the device through a
 * configurator and only then sets initialized, which every other method reads first. The authorize
 * methods build the library's request from the POS payment objects, turning decimal amounts into
 * whole cents and copying references from the old payment's authorization. Their library result
 * goes through toResult and is then mapped with toCoreAuthorization. The run methods pass the
 * terminal's ProcessingResult straight back.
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
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.devices.payment.CreditAuthorizationTerminalDevice.Authorization
import net.selsania.korona.pos.next.core.devices.payment.CreditAuthorizationTerminalDevice.Companion.deviceNotInitialized
import net.selsania.korona.pos.next.core.devices.payment.CreditAuthorizationTerminalDevice.Companion.notSupported
import net.selsania.korona.pos.next.core.utils.extensions.toCoreAuthorization
import net.selsania.korona.pos.next.core.utils.extensions.apiv3.mapToPaymentDeviceConfiguration
import net.selsania.korona.pos.next.core.utils.extensions.toProcessingResultFailure
import net.selsania.korona.pos.next.model.core.MessageKey
import net.selsania.korona.pos.payment.device.PaxCreditAuthorizationTerminalDevice
import net.selsania.korona.pos.payment.device.configuration.PaxCreditAuthorizationTerminalConfigurator
import net.selsania.korona.pos.payment.misc.Currency
import net.selsania.korona.pos.payment.misc.EbtType
import net.selsania.korona.pos.payment.misc.EventListener
import net.selsania.korona.pos.payment.misc.Payment.PrintDocument
import net.selsania.korona.pos.payment.misc.ProcessingResult
import net.selsania.korona.pos.payment.misc.util.toKotlinBigInteger
import net.selsania.korona.pos.payment.misc.util.toKotlinInstant

/**
 * Bridges the payment library's PAX device to the POS credit terminal interface. The authorize
 * calls check initialized and return deviceNotInitialized without touching the terminal. The run
 * and abort calls do the same as a failed result.
 */
class PaxCreditAuthorizationTerminal(
    override val config: DeviceConfiguration,
    override var initialized: Boolean,
    override val posNext: PosNext,
    override val posId: UUID
) :
    CreditAuthorizationTerminalDevice {

    /**
     * Assigned only in init after configure() succeeds, so every read sits behind an initialized
     * check.
     */
    private lateinit var terminal: PaxCreditAuthorizationTerminalDevice
    /**
     * Set once at construction and passed to each authorize call so the terminal can report events
     * while a request runs.
     */
    private val eventListener: EventListener = defaultEventListener

    /**
     * Device settings are built from config with the pos and posNext arguments given here, not
     * from the posNext property.
     */
    override suspend fun init(pos: Pos, posNext: PosNext) {
        val configurator = PaxCreditAuthorizationTerminalConfigurator(
            configuration = config.mapToPaymentDeviceConfiguration(pos, posNext)
        )
        // A failing configure() is rethrown from init. terminal stays unassigned and initialized keeps
        // whatever value it already had.
        runCatching {
            configurator.configure()
        }.onSuccess {
            // The terminal is stored before the flag is set, so initialized never turns true while
            // terminal is still unassigned.
            terminal = it
            initialized = true
        }.getOrThrow()
    }

    /**
     * Before a successful init this does nothing, because an unassigned lateinit terminal would
     * throw on access.
     */
    override suspend fun close() {
        if (initialized) terminal.close()
    }

    /**
     * The tip, transaction number, approval code, slip and account number all come from
     * oldPayment's authorization, and the currency comes from newPayment. A missing authorization
     * sends a zero tip, an empty transaction number and nulls for the other references. A missing
     * currency key throws NextException while the arguments are built, so it leaves the method as
     * an exception and not as a failed Result.
     */
    override suspend fun authorizeAdjustment(
        newPayment: Payment,
        oldPayment: Payment,
        salesTransaction: SalesTransaction,
        cashierNumber: String?
    ): Result<Authorization> {
        return when (initialized) {
            false -> deviceNotInitialized
            true -> {
                // A failure from toResult is passed on unchanged. A success is mapped inside
                // runCatching, so an exception from toCoreAuthorization also comes back as
                // Result.failure and is not thrown.
                terminal.authorizeAdjustment(
                    tipAmountCent = oldPayment.authorization?.tipAmountCent?.toKotlinBigInteger()
                        ?: BigInteger.ZERO.toKotlinBigInteger(),
                    originalTransactionNumber = oldPayment.authorization?.transactionNumber
                        ?: "",
                    currency = Currency(
                        newPayment.currency?.key
                            ?: throw NextException(
                                "No value was present for type ${String::class.simpleName}.",
                                MessageKey.GENERAL_ERROR
                            )
                    ),
                    originalApprovalCode = oldPayment.authorization?.approvalCode,
                    originalSlipNumber = oldPayment.authorization?.slipNumber,
                    accountNumber = oldPayment.authorization?.accountNumber,
                    originalAmountCent = oldPayment
                        .authorization
                        ?.settledAmountCent
                        ?.toKotlinBigInteger(),
                    eventListener = eventListener
                ).toResult().fold(
                    onSuccess = { result -> kotlin.runCatching { result.toCoreAuthorization() } },
                    onFailure = { error -> Result.failure(error) }
                )
            }
        }
    }

    /**
     * Runs a plain sale for payment.amount with no cashback. The transaction number is sent as the
     * invoice number and the transaction's pos number as the terminal's POS number.
     */
    override suspend fun authorizePayment(
        payment: Payment,
        salesTransaction: SalesTransaction,
        cashierNumber: String?,
        serviceParameter: String?
    ): Result<Authorization> {
        return when (initialized) {
            false -> deviceNotInitialized
            true -> {
                // The amount becomes cents by moving the decimal point two places and truncating
                // the rest: 12.34 gives 1234, and 12.345 gives 1234.5, which toBigInteger cuts to
                // 1234.
                terminal.authorizeSales(
                    // amount in cents
                    amountCent = payment.amount.movePointRight(2).toBigInteger().toKotlinBigInteger(),
                    cashbackAmountCent = null,
                    currency = Currency(
                        payment.currency?.key
                            ?: throw NextException(
                                "No value was present for type ${String::class.simpleName}.",
                                MessageKey.GENERAL_ERROR
                            )
                    ),
                    invoiceNumber = salesTransaction.number,
                    posNumber = salesTransaction.pos.number,
                    cashierNumber = cashierNumber,
                    serviceParameter = serviceParameter,
                    eventListener = eventListener
                ).toResult().fold(
                    onSuccess = { result -> kotlin.runCatching { result.toCoreAuthorization() } },
                    onFailure = { error -> Result.failure(error) }
                )
            }
        }
    }

    /**
     * Voids the earlier payment using newPayment's amount and currency. If oldPayment has no
     * authorization, the original transaction number is an empty string and the original time is
     * the current time.
     */
    override suspend fun authorizeReversal(
        newPayment: Payment,
        oldPayment: Payment,
        salesTransaction: SalesTransaction,
        cashierNumber: String?
    ): Result<Authorization> {
        return when (initialized) {
            false -> deviceNotInitialized
            true -> {
                // refData, refNumber and processData are always sent as empty strings.
                terminal.authorizeVoid(
                    amountCent = newPayment.amount.movePointRight(2).toBigInteger().toKotlinBigInteger(),
                    originalTransactionNumber = oldPayment.authorization?.transactionNumber
                        ?: "",
                    currency = Currency(
                        newPayment.currency?.key
                            ?: throw NextException(
                                "No value was present for type ${String::class.simpleName}.",
                                MessageKey.GENERAL_ERROR
                            )
                    ),
                    originalTransactionDateTime = (oldPayment.authorization?.dateTime
                        ?: OffsetDateTime.now())
                        .toKotlinInstant(),
                    posNumber = salesTransaction.pos.number,
                    originalApprovalCode = oldPayment.authorization?.approvalCode,
                    originalSlipNumber = oldPayment.authorization?.slipNumber,
                    accountNumber = oldPayment.authorization?.accountNumber,
                    refData = "",
                    refNumber = "",
                    processData = "",
                    eventListener = eventListener
                ).toResult().fold(
                    onSuccess = { result -> kotlin.runCatching { result.toCoreAuthorization() } },
                    onFailure = { error -> Result.failure(error) }
                )
            }
        }
    }

    /**
     * Unlike adjustment and reversal, the currency here comes from oldPayment, because there is no
     * new Payment, only a decimal tip amount.
     */
    override suspend fun authorizeTip(
        tipAmount: BigDecimal,
        oldPayment: Payment,
        salesTransaction: SalesTransaction,
        cashierNumber: String?
    ): Result<Authorization> {
        return when (initialized) {
            false -> deviceNotInitialized
            true -> {
                // tipAmount 2.50 becomes 250 cents. The original settled amount is sent only when
                // oldPayment has an authorization with a settled amount, and feeAmount is always
                // null.
                terminal.authorizeTip(
                    tipAmountCent = tipAmount.movePointRight(2).toBigInteger().toKotlinBigInteger(),
                    originalTransactionNumber = oldPayment.authorization?.transactionNumber
                        ?: "",
                    currency = Currency(
                        oldPayment.currency?.key
                            ?: throw NextException(
                                "No value was present for type ${String::class.simpleName}.",
                                MessageKey.GENERAL_ERROR
                            )
                    ),
                    originalApprovalCode = oldPayment.authorization?.approvalCode,
                    originalSlipNumber = oldPayment.authorization?.slipNumber,
                    accountNumber = oldPayment.authorization?.accountNumber,
                    originalAmountCent = oldPayment
                        .authorization
                        ?.settledAmountCent
                        ?.toKotlinBigInteger(),
                    feeAmount = null,
                    eventListener = eventListener
                ).toResult().fold(
                    onSuccess = { result -> kotlin.runCatching { result.toCoreAuthorization() } },
                    onFailure = { error -> Result.failure(error) }
                )
            }
        }
    }

    /**
     * This is guarded by initialized. Any run or abort method called before a successful init
     * answers deviceNotInitialized, because terminal is a lateinit that has not been assigned yet.
     */
    override suspend fun runEndOfDay(): ProcessingResult<List<PrintDocument>> =
        if (!initialized) deviceNotInitialized.toProcessingResultFailure() else terminal.runEndOfDay(eventListener = defaultEventListener)

    /**
     * param is passed to the terminal unchanged. A not-initialized result is built by converting
     * deviceNotInitialized with toProcessingResultFailure, so it fits the ProcessingResult type.
     */
    override suspend fun runDiagnosis(param: String): ProcessingResult<List<PrintDocument>> =
        if (!initialized) deviceNotInitialized.toProcessingResultFailure() else terminal.runDiagnosis(param = param, eventListener = defaultEventListener)

    override suspend fun runRepeatReceipt(): ProcessingResult<List<PrintDocument>> =
        if (!initialized) deviceNotInitialized.toProcessingResultFailure() else terminal.runRepeatReceipt(eventListener = defaultEventListener)

    override suspend fun runInitialization(): ProcessingResult<List<PrintDocument>> =
        if (!initialized) deviceNotInitialized.toProcessingResultFailure() else terminal.runInitialization(eventListener = defaultEventListener)

    /**
     * Unlike end of day, diagnosis, repeat receipt and initialization, this call passes no event
     * listener.
     */
    override suspend fun runConfiguration(): ProcessingResult<List<PrintDocument>> =
        if (!initialized) deviceNotInitialized.toProcessingResultFailure() else terminal.runConfiguration()

    /**
     * Like runDiagnosis, this forwards param unchanged, but it passes no event listener.
     */
    override suspend fun runMaintenance(param: String): ProcessingResult<List<PrintDocument>> =
        if (!initialized) deviceNotInitialized.toProcessingResultFailure() else terminal.runMaintenance(param = param)

    /**
     * Cash and food stamp balances use the same terminal call and differ only in the EbtType
     * passed.
     */
    override suspend fun runEbtBalanceCash(): ProcessingResult<List<PrintDocument>> =
        if (!initialized) deviceNotInitialized.toProcessingResultFailure() else terminal.runEbtBalance(type = EbtType.CASH)

    override suspend fun runEbtBalanceFoodStamp(): ProcessingResult<List<PrintDocument>> =
        if (!initialized) deviceNotInitialized.toProcessingResultFailure() else terminal.runEbtBalance(type = EbtType.FOODSTAMP)

    /**
     * Asks the terminal to stop whatever workflow it is running. The result carries Unit, so
     * success returns no print documents.
     */
    override suspend fun abortCurrentProcess(): ProcessingResult<Unit> =
        if (!initialized) deviceNotInitialized.toProcessingResultFailure() else terminal.abortCurrentWorkflow()

}
