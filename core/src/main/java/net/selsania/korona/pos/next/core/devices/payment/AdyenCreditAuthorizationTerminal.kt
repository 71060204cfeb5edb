/*
 * Adapts an Adyen terminal driver to the POS credit authorization device interface. `init` builds
 * the driver from the device configuration and sets `initialized`. Every operation other than
 * `init` and the two unsupported ones checks that flag first, so the lateinit `terminal` is only
 * read after a successful `init`. Payments and reversals convert the decimal amount to whole cents
 * and pass the currency key to the driver, then map its result into a core authorization.
 * Administrative runs return the driver's `ProcessingResult` unchanged.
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
import net.selsania.korona.pos.next.core.utils.extensions.apiv3.mapToPaymentDeviceConfiguration
import net.selsania.korona.pos.next.core.utils.extensions.toCoreAuthorization
import net.selsania.korona.pos.next.core.utils.extensions.toProcessingResultFailure
import net.selsania.korona.pos.next.model.core.MessageKey
import net.selsania.korona.pos.payment.device.AdyenCreditAuthorizationTerminalDevice
import net.selsania.korona.pos.payment.device.configuration.AdyenCreditAuthorizationTerminalConfigurator
import net.selsania.korona.pos.payment.misc.Currency
import net.selsania.korona.pos.payment.misc.EbtType
import net.selsania.korona.pos.payment.misc.Payment.PrintDocument
import net.selsania.korona.pos.payment.misc.ProcessingResult
import net.selsania.korona.pos.payment.misc.util.toKotlinBigInteger
import net.selsania.korona.pos.payment.misc.util.toKotlinInstant

class AdyenCreditAuthorizationTerminal(
    override val config: DeviceConfiguration,
    override var initialized: Boolean,
    override val posNext: PosNext,
    override val posId: UUID
) : CreditAuthorizationTerminalDevice {

    /**
     * Assigned only in `init`'s success branch. Reading it before then throws
     * `UninitializedPropertyAccessException`, which is why each guarded method tests `initialized`
     * first.
     */
    private lateinit var terminal: AdyenCreditAuthorizationTerminalDevice

    /**
     * Read once at construction. The authorize calls pass this field, while the end-of-day,
     * diagnosis, repeat-receipt and initialization runs read `defaultEventListener` directly.
     */
    private val eventListener = defaultEventListener

    override suspend fun init(pos: Pos, posNext: PosNext) {
        // Any configuration failure is logged here and marks the device as not initialized, so
        // terminal is not used until a later init succeeds.
        runCatching {
            // Uses the `pos` and `posNext` parameters of `init`; the `posNext` parameter shadows
            // the constructor property of the same name.
            AdyenCreditAuthorizationTerminalConfigurator(
                configuration = config.mapToPaymentDeviceConfiguration(
                    pos = pos,
                    posNext = posNext
                )
            ).configure()
        }.onSuccess {
            @Suppress("UNCHECKED_CAST")
            terminal = it
            // Set only after `terminal` has been assigned, so a true flag means the lateinit field
            // is readable.
            initialized = true
        }.onFailure {
            // Also clears the flag after an earlier successful `init`. The previously assigned
            // terminal then stays in the field, but the guarded methods and `close` no longer
            // reach it.
            initialized = false
            logger.error("Adyen terminal configuration failed: ${it.message}")
        }
    }

    override suspend fun close() {
        // When not initialized, `close` does nothing, which avoids touching an unassigned
        // `terminal`.
        if (initialized) {
            terminal.close()
        }
    }

    /**
     * Returns `notSupported` without checking `initialized`; `authorizeTip` behaves the same way.
     */
    override suspend fun authorizeAdjustment(
        newPayment: Payment,
        oldPayment: Payment,
        salesTransaction: SalesTransaction,
        cashierNumber: String?
    ): Result<CreditAuthorizationTerminalDevice.Authorization> {
        // This is not supported by the adyen communication device
        return CreditAuthorizationTerminalDevice.notSupported
    }

    override suspend fun authorizePayment(
        payment: Payment,
        salesTransaction: SalesTransaction,
        cashierNumber: String?,
        serviceParameter: String?
    ): Result<CreditAuthorizationTerminalDevice.Authorization> {
        if (!initialized) return CreditAuthorizationTerminalDevice.deviceNotInitialized
        logger.debug("Authorizing payment")
        // The amount is converted to cents by shifting the decimal point and truncating. For
        // example, 12.34 becomes 1234, and 12.345 becomes 1234.5, then 1234. A payment without a
        // currency throws `NextException` out of this function instead of returning a failed
        // `Result`, because the throw happens before `mapCatching`. Cashback is never sent.
        return terminal.authorizeSales(
            amountCent = payment.amount.movePointRight(2).toBigInteger().toKotlinBigInteger(),
            cashbackAmountCent = null,
            currency = Currency(
                payment.currency?.key
                    ?: throw NextException("No value was present for type ${String::class.simpleName}.", MessageKey.GENERAL_ERROR)
            ),
            invoiceNumber = salesTransaction.number,
            posNumber = salesTransaction.pos.number,
            cashierNumber = cashierNumber,
            eventListener = eventListener,
            serviceParameter = serviceParameter
        ).toResult().mapCatching {
            // `mapCatching` turns an exception raised while converting the driver result into a
            // failed `Result`.
            it.toCoreAuthorization()
        }
    }

    override suspend fun authorizeReversal(
        newPayment: Payment,
        oldPayment: Payment,
        salesTransaction: SalesTransaction,
        cashierNumber: String?
    ): Result<CreditAuthorizationTerminalDevice.Authorization> {
        if (!initialized) return CreditAuthorizationTerminalDevice.deviceNotInitialized
        // The amount and currency come from `newPayment`, while the original transaction data
        // comes from `oldPayment.authorization`. A missing transaction number becomes an empty
        // string, and a missing date falls back to the current time. `refData`, `refNumber` and
        // `processData` are always empty. As with payments, a missing currency throws rather than
        // returning a failure.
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
            refData = "",
            accountNumber = oldPayment.authorization?.accountNumber,
            refNumber = "",
            processData = "",
            eventListener = eventListener
        ).toResult().mapCatching { it.toCoreAuthorization() }
    }

    override suspend fun authorizeTip(
        tipAmount: BigDecimal,
        oldPayment: Payment,
        salesTransaction: SalesTransaction,
        cashierNumber: String?
    ): Result<CreditAuthorizationTerminalDevice.Authorization> {
        // This is not supported by the adyen communication device
        return CreditAuthorizationTerminalDevice.notSupported
    }

    override suspend fun runEndOfDay(): ProcessingResult<List<PrintDocument>> {
        // The shared not-initialized `Result` is converted into a `ProcessingResult` failure so
        // the return type matches the driver's.
        if (!initialized) return CreditAuthorizationTerminalDevice.deviceNotInitialized.toProcessingResultFailure()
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
        // Unlike the runs above, configuration and maintenance pass no event listener to the
        // driver.
        return terminal.runConfiguration()
    }

    override suspend fun runMaintenance(param: String): ProcessingResult<List<PrintDocument>> {
        if (!initialized) return CreditAuthorizationTerminalDevice.deviceNotInitialized.toProcessingResultFailure()
        return terminal.runMaintenance(param)
    }

    override suspend fun runEbtBalanceCash(): ProcessingResult<List<PrintDocument>> {
        if (!initialized) return CreditAuthorizationTerminalDevice.deviceNotInitialized.toProcessingResultFailure()
        // Both EBT balance queries call the same driver method and differ only in `EbtType`:
        // `CASH` here, `FOODSTAMP` below.
        return terminal.runEbtBalance(EbtType.CASH)
    }

    override suspend fun runEbtBalanceFoodStamp(): ProcessingResult<List<PrintDocument>> {
        if (!initialized) return CreditAuthorizationTerminalDevice.deviceNotInitialized.toProcessingResultFailure()
        return terminal.runEbtBalance(EbtType.FOODSTAMP)
    }

    override suspend fun abortCurrentProcess(): ProcessingResult<Unit> {
        if (!initialized) return CreditAuthorizationTerminalDevice.deviceNotInitialized.toProcessingResultFailure()
        // Delegates to the driver's workflow abort; like the other runs, it returns the
        // not-initialized failure when `init` has not succeeded.
        return terminal.abortCurrentWorkflow()
    }
}
