/*
 * Wraps a configured payment-terminal driver as a credit authorization device for the point of
 * sale. init turns the device configuration into a driver through a configurator, stores it in
 * terminal and sets initialized; every later call is checked against that flag. Payment and
 * reversal requests turn amounts into cents, add sales-transaction and earlier-authorization data,
 * and map the driver's answer to a core authorization. Service runs such as end of day, diagnosis
 * or EBT balance go straight to the driver and return its print documents, while adjustments and
 * tips answer notSupported.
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
import net.selsania.korona.pos.payment.device.SixPaymentCreditAuthorizationTerminalDevice
import net.selsania.korona.pos.payment.device.configuration.SixPaymentCreditAuthorizationTerminalConfigurator
import net.selsania.korona.pos.payment.misc.Currency
import net.selsania.korona.pos.payment.misc.EbtType
import net.selsania.korona.pos.payment.misc.Payment.PrintDocument
import net.selsania.korona.pos.payment.misc.ProcessingResult
import net.selsania.korona.pos.payment.misc.util.toKotlinBigInteger
import net.selsania.korona.pos.payment.misc.util.toKotlinInstant

class SixPaymentCreditAuthorizationTerminal(
    override val config: DeviceConfiguration,
    override var initialized: Boolean,
    override val posNext: PosNext,
    override val posId: UUID,
) : CreditAuthorizationTerminalDevice {
    /**
     * Assigned only when configure succeeds; reading it before that would throw, which is why each
     * use is guarded by initialized.
     */
    private lateinit var terminal: SixPaymentCreditAuthorizationTerminalDevice
    /**
     * Taken once at construction and passed to the two authorize calls; the run calls read
     * defaultEventListener again at call time.
     */
    private val eventListener = defaultEventListener

    /**
     * The configuration is mapped with the pos and posNext passed to this call, not with the
     * constructor's posNext.
     */
    override suspend fun init(pos: Pos, posNext: PosNext) {
        val preparedConfig = SixPaymentCreditAuthorizationTerminalConfigurator(
            config.mapToPaymentDeviceConfiguration(pos, posNext)
        )
        // If configure fails, terminal stays unassigned, initialized is cleared and the error is
        // passed on to the caller.
        kotlin.runCatching { preparedConfig.configure() }.onSuccess { terminalDevice ->
            terminal = terminalDevice
            initialized = true
        }.onFailure {
            // On a failed re-init after an earlier success, terminal still holds the old driver,
            // but the cleared flag makes every later call answer deviceNotInitialized instead of
            // using it.
            initialized = false
        }.getOrThrow()
    }

    override suspend fun close() {
        // Without this check, close before a successful init would touch the unassigned lateinit
        // terminal.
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
        // Adjustments are not offered by this device, so the shared notSupported result comes back
        // without contacting the terminal.
        return CreditAuthorizationTerminalDevice.notSupported
    }

    override suspend fun authorizePayment(
        payment: Payment,
        salesTransaction: SalesTransaction,
        cashierNumber: String?,
        serviceParameter: String?,
    ): Result<CreditAuthorizationTerminalDevice.Authorization> {
        if (!initialized) return CreditAuthorizationTerminalDevice.deviceNotInitialized
        // The amount becomes cents by moving the point two places and truncating any rest, so
        // 12.50 gives 1250 and 12.345 gives 1234. A missing currency key throws NextException
        // directly instead of returning a failed Result. mapCatching turns an exception from
        // toCoreAuthorization into a failed Result.
        return terminal.authorizeSales(
            payment.amount.movePointRight(2).toBigInteger().toKotlinBigInteger(),
            null,
            currency = Currency(
                payment.currency?.key
                    ?: throw NextException("No value was present for type ${String::class.simpleName}.", MessageKey.GENERAL_ERROR)
            ),
            invoiceNumber = salesTransaction.number,
            posNumber = salesTransaction.pos.number,
            cashierNumber = cashierNumber,
            serviceParameter = serviceParameter,
            eventListener = eventListener,
        ).toResult().mapCatching { it.toCoreAuthorization() }
    }

    override suspend fun authorizeReversal(
        newPayment: Payment,
        oldPayment: Payment,
        salesTransaction: SalesTransaction,
        cashierNumber: String?,
    ): Result<CreditAuthorizationTerminalDevice.Authorization> {
        if (!initialized) return CreditAuthorizationTerminalDevice.deviceNotInitialized
        // The voided amount comes from newPayment, while the original transaction details come
        // from oldPayment's authorization. A missing transaction number is sent as an empty
        // string, and a missing original time becomes the current clock time. The ref and process
        // fields are always sent empty.
        return terminal.authorizeVoid(
            amountCent = newPayment.amount.movePointRight(2).toBigInteger().toKotlinBigInteger(),
            originalTransactionNumber = oldPayment.authorization?.transactionNumber ?: "",
            currency = Currency(
                newPayment.currency?.key
                    ?: throw NextException("No value was present for type ${String::class.simpleName}.", MessageKey.GENERAL_ERROR)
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

    override suspend fun authorizeTip(
        tipAmount: BigDecimal,
        oldPayment: Payment,
        salesTransaction: SalesTransaction,
        cashierNumber: String?,
    ): Result<CreditAuthorizationTerminalDevice.Authorization> {
        // Tips are not offered either and return notSupported without checking initialized.
        return CreditAuthorizationTerminalDevice.notSupported
    }

    /**
     * This call and the other run and abort calls below check initialized, and answer
     * deviceNotInitialized as a failed result before a successful init.
     */
    override suspend fun runEndOfDay(): ProcessingResult<List<PrintDocument>> {
        if (!initialized) return CreditAuthorizationTerminalDevice.deviceNotInitialized.toProcessingResultFailure()
        // The driver's result, including the documents to print, is returned unchanged.
        return terminal.runEndOfDay(defaultEventListener)
    }

    override suspend fun runDiagnosis(
        param: String,
    ): ProcessingResult<List<PrintDocument>> {
        if (!initialized) return CreditAuthorizationTerminalDevice.deviceNotInitialized.toProcessingResultFailure()
        // param is handed to the driver as given, with no checks here.
        return terminal.runDiagnosis(
            param,
            defaultEventListener,
        )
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
        // Unlike end of day, diagnosis, repeat receipt and initialization, this call passes no
        // event listener to the driver.
        return terminal.runConfiguration()
    }

    override suspend fun runMaintenance(
        param: String,
    ): ProcessingResult<List<PrintDocument>> {
        if (!initialized) return CreditAuthorizationTerminalDevice.deviceNotInitialized.toProcessingResultFailure()
        // As with configuration, no event listener is passed, and param goes through unchanged.
        return terminal.runMaintenance(param)
    }

    override suspend fun runEbtBalanceCash(): ProcessingResult<List<PrintDocument>> {
        if (!initialized) return CreditAuthorizationTerminalDevice.deviceNotInitialized.toProcessingResultFailure()
        // Cash and food-stamp balances use the same driver call and differ only in the EbtType
        // given.
        return terminal.runEbtBalance(EbtType.CASH)
    }

    override suspend fun runEbtBalanceFoodStamp(): ProcessingResult<List<PrintDocument>> {
        if (!initialized) return CreditAuthorizationTerminalDevice.deviceNotInitialized.toProcessingResultFailure()
        return terminal.runEbtBalance(EbtType.FOODSTAMP)
    }

    override suspend fun abortCurrentProcess(): ProcessingResult<Unit> {
        if (!initialized) return CreditAuthorizationTerminalDevice.deviceNotInitialized.toProcessingResultFailure()
        // Ends whatever workflow the terminal is running; before init it answers the same
        // deviceNotInitialized failure as the other run calls.
        return terminal.abortCurrentWorkflow()
    }
}
