/*
 * Adapts a Blockchyp payment terminal device to the core CreditAuthorizationTerminalDevice
 * interface. init maps the device configuration for the given pos and configures the device; only
 * on success does it store the terminal and set initialized. The operations that reach the
 * terminal check that flag first and otherwise answer deviceNotInitialized. Sales and void
 * authorizations convert the payment amount to minor units and the currency key to the device's
 * Currency, then turn the device outcome into a core Authorization. Adjustments and tips answer
 * notSupported, while the run, EBT and abort operations forward to the terminal and return its
 * ProcessingResult unchanged.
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
import net.selsania.korona.pos.next.core.devices.payment.CreditAuthorizationTerminalDevice.Authorization
import net.selsania.korona.pos.next.core.devices.payment.CreditAuthorizationTerminalDevice.Companion.deviceNotInitialized
import net.selsania.korona.pos.next.core.devices.payment.CreditAuthorizationTerminalDevice.Companion.notSupported
import net.selsania.korona.pos.next.core.utils.extensions.toCoreAuthorization
import net.selsania.korona.pos.next.core.utils.extensions.toProcessingResultFailure
import net.selsania.korona.pos.next.core.utils.extensions.apiv3.mapToPaymentDeviceConfiguration
import net.selsania.korona.pos.next.model.core.MessageKey
import net.selsania.korona.pos.payment.device.BlockchypCreditAuthorizationTerminalDevice
import net.selsania.korona.pos.payment.device.configuration.BlockchypCreditAuthorizationTerminalConfigurator
import net.selsania.korona.pos.payment.misc.Currency
import net.selsania.korona.pos.payment.misc.EbtType
import net.selsania.korona.pos.payment.misc.EventListener
import net.selsania.korona.pos.payment.misc.ProcessingResult
import net.selsania.korona.pos.payment.misc.util.toKotlinBigInteger
import net.selsania.korona.pos.payment.misc.util.toKotlinInstant

/**
 * initialized comes from the caller and is the only check made before terminal is read, so code
 * that reads terminal depends on that flag matching a successful init.
 */
class BlockchypCreditAuthorizationTerminal(
    override val config: DeviceConfiguration,
    override var initialized: Boolean,
    override val posNext: PosNext,
    override val posId: UUID,
) : CreditAuthorizationTerminalDevice {
    /**
     * Assigned only in init; reading it before that assignment throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var terminal: BlockchypCreditAuthorizationTerminalDevice

    /**
     * Captured once at construction and handed to the sales and void calls, while the run methods
     * below read defaultEventListener at each call.
     */
    private val eventListener: EventListener = defaultEventListener

    override suspend fun init(pos: Pos, posNext: PosNext) {
        // The mapping uses the pos and posNext parameters of this call, not the posNext
        // constructor property.
        val configurator = BlockchypCreditAuthorizationTerminalConfigurator(config.mapToPaymentDeviceConfiguration(pos, posNext))

        // A failed configure() is logged here. It leaves the terminal unset and the initialized
        // flag as it was passed in.
        runCatching { configurator.configure() }
            .onSuccess {
                // The terminal is stored before the flag is raised, so a true flag set here always
                // has a terminal behind it.
                terminal = it
                initialized = true
            }
            .onFailure { logger.error("Terminal configuration failed", it) }
    }

    /**
     * Does nothing before a successful init, so close can be called on a device that never
     * configured.
     */
    override suspend fun close() {
        if (initialized) {
            terminal.close()
        }
    }
 /**
  * Returns the shared notSupported failure without checking initialization or touching the
  * terminal.
  */
 override suspend fun authorizeAdjustment(
        newPayment: Payment,
        oldPayment: Payment,
        salesTransaction: SalesTransaction,
        cashierNumber: String?,
    ): Result<Authorization> {
        return notSupported
    }

    override suspend fun authorizePayment(
        payment: Payment,
        salesTransaction: SalesTransaction,
        cashierNumber: String?,
        serviceParameter: String?,
    ): Result<Authorization> {
        return if (initialized) {
            // The amount is shifted two places and truncated by toBigInteger, e.g. 12.34 becomes
            // 1234 and 12.345 becomes 1234. A missing currency key throws NextException out of
            // this method instead of returning a failed Result. Device failures pass through the
            // fold unchanged, and an exception from toCoreAuthorization is caught by runCatching
            // as a failure.
            terminal.authorizeSales(
                // amount in minor currency units
                amountCent = payment.amount.movePointRight(2).toBigInteger().toKotlinBigInteger(),
                cashbackAmountCent = null,
                currency = Currency(
                    payment.currency?.key
                        ?: throw NextException("No value was present for type ${String::class.simpleName}.", MessageKey.GENERAL_ERROR)
                ),
                invoiceNumber = salesTransaction.number,
                posNumber = salesTransaction.pos.number,
                cashierNumber = cashierNumber,
                serviceParameter = serviceParameter,
                eventListener = eventListener
            ).toResult().fold(
                onSuccess = {
                    runCatching { it.toCoreAuthorization() }
                },
                onFailure = {
                    Result.failure(it)
                }
            )
        } else {
            // Returned as a failed Result, so callers see the uninitialized state the same way as
            // a declined authorization.
            deviceNotInitialized
        }
    }

    override suspend fun authorizeReversal(
        newPayment: Payment,
        oldPayment: Payment,
        salesTransaction: SalesTransaction,
        cashierNumber: String?,
    ): Result<Authorization> {
        return if (initialized) {
            // The void amount comes from newPayment, and the original details come from
            // oldPayment's authorization. Without that authorization, the transaction number falls
            // back to an empty string and the original time falls back to now. Approval code, slip
            // number and account number are then passed as null. The inner return leaves the
            // method directly with the folded Result.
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
                eventListener = eventListener
            ).toResult().fold(
                onSuccess = {
                    runCatching { it.toCoreAuthorization() }
                }, onFailure = {
                    Result.failure(it)
                }
            )
        } else {
            deviceNotInitialized
        }
    }

    /**
     * Tips are not forwarded to the device; callers always get notSupported.
     */
    override suspend fun authorizeTip(
        tipAmount: BigDecimal,
        oldPayment: Payment,
        salesTransaction: SalesTransaction,
        cashierNumber: String?,
    ): Result<Authorization> {
        return notSupported
    }

    /**
     * This and the run and abort methods below answer deviceNotInitialized as a failed result,
     * without calling the terminal, while init has not succeeded.
     */
    override suspend fun runEndOfDay(): ProcessingResult<List<net.selsania.korona.pos.payment.misc.Payment.PrintDocument>> {
        if (!initialized) return deviceNotInitialized.toProcessingResultFailure()
        // toProcessingResultFailure turns the Result-based deviceNotInitialized into the
        // ProcessingResult type these device operations return.
        return terminal.runEndOfDay(eventListener = defaultEventListener)
    }

    override suspend fun runDiagnosis(param: String): ProcessingResult<List<net.selsania.korona.pos.payment.misc.Payment.PrintDocument>> {
        if (!initialized) return deviceNotInitialized.toProcessingResultFailure()
        return terminal.runDiagnosis(param = param, eventListener = defaultEventListener)
    }

    override suspend fun runRepeatReceipt(): ProcessingResult<List<net.selsania.korona.pos.payment.misc.Payment.PrintDocument>> {
        if (!initialized) return deviceNotInitialized.toProcessingResultFailure()
        return terminal.runRepeatReceipt(eventListener = defaultEventListener)
    }

    override suspend fun runInitialization(): ProcessingResult<List<net.selsania.korona.pos.payment.misc.Payment.PrintDocument>> {
        if (!initialized) return deviceNotInitialized.toProcessingResultFailure()
        return terminal.runInitialization(eventListener = defaultEventListener)
    }

    override suspend fun runConfiguration(): ProcessingResult<List<net.selsania.korona.pos.payment.misc.Payment.PrintDocument>> {
        if (!initialized) return deviceNotInitialized.toProcessingResultFailure()
        // Unlike end of day, diagnosis and repeat receipt, the configuration and maintenance calls
        // pass no event listener to the device.
        return terminal.runConfiguration()
    }

    override suspend fun runMaintenance(param: String): ProcessingResult<List<net.selsania.korona.pos.payment.misc.Payment.PrintDocument>> {
        if (!initialized) return deviceNotInitialized.toProcessingResultFailure()
        return terminal.runMaintenance(param)
    }

    override suspend fun runEbtBalanceCash(): ProcessingResult<List<net.selsania.korona.pos.payment.misc.Payment.PrintDocument>> {
        if (!initialized) return deviceNotInitialized.toProcessingResultFailure()
        // Both EBT balance queries use the same device call and differ only in the EbtType passed,
        // CASH here and FOODSTAMP below.
        return terminal.runEbtBalance(
            type = EbtType.CASH
        )
    }

    override suspend fun runEbtBalanceFoodStamp(): ProcessingResult<List<net.selsania.korona.pos.payment.misc.Payment.PrintDocument>> {
        if (!initialized) return deviceNotInitialized.toProcessingResultFailure()
        return terminal.runEbtBalance(
            type = EbtType.FOODSTAMP
        )
    }

    override suspend fun abortCurrentProcess(): ProcessingResult<Unit> {
        if (!initialized) return deviceNotInitialized.toProcessingResultFailure()
        // Asks the device to stop its current workflow and returns its Unit result; it fails early
        // with deviceNotInitialized like the other operations.
        return terminal.abortCurrentWorkflow()
    }
}
