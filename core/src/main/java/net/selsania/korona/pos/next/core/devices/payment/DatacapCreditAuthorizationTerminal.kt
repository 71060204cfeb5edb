/*
 * Connects a Datacap payment terminal to the POS's credit-authorization interface. init maps the
 * device configuration for the given POS, builds the terminal through a configurator, and on
 * success stores it and sets initialized; every later call checks that flag before it reaches the
 * terminal. The authorization calls turn decimal amounts into cents and read earlier approval data
 * from the old payment. Each hands the device reply to toResult, then to toCoreAuthorization
 * inside mapCatching. The maintenance calls pass the device result straight through, or a
 * processing-result failure when the terminal is not ready.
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
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.utils.extensions.toCoreAuthorization
import net.selsania.korona.pos.next.core.utils.extensions.apiv3.mapToPaymentDeviceConfiguration
import net.selsania.korona.pos.next.core.utils.extensions.toProcessingResultFailure
import net.selsania.korona.pos.next.model.core.MessageKey
import net.selsania.korona.pos.payment.device.DatacapCreditAuthorizationTerminalDevice
import net.selsania.korona.pos.payment.device.configuration.DatacapCreditAuthorizationTerminalConfigurator
import net.selsania.korona.pos.payment.misc.Currency
import net.selsania.korona.pos.payment.misc.EbtType
import net.selsania.korona.pos.payment.misc.util.toKotlinBigInteger
import net.selsania.korona.pos.payment.misc.util.toKotlinInstant

/**
 * Adapts a Datacap terminal device to CreditAuthorizationTerminalDevice. The authorize, run and
 * abort calls return deviceNotInitialized unless `initialized` is true.
 */
class DatacapCreditAuthorizationTerminal(override val posId: UUID, override val posNext: PosNext,
    override val config: DeviceConfiguration, override var initialized: Boolean) : CreditAuthorizationTerminalDevice {
    /**
     * This is assigned only when configure() succeeds in init. The run* and abort methods check
     * `initialized` before they use it, since reading it unassigned throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var terminal: DatacapCreditAuthorizationTerminalDevice

    /**
     * The authorization calls pass this field to the terminal, while the run methods below read
     * defaultEventListener directly.
     */
    private val eventListener = defaultEventListener

    /**
     * Inside this method posNext means the parameter, which shadows the property of the same name,
     * so the mapped configuration uses the value passed to init.
     */
    override suspend fun init(pos: Pos, posNext: PosNext) {
        val configuration = config.mapToPaymentDeviceConfiguration(pos, posNext)
        // an anonymous object of this module is used to read the module's implementation version
        val implementationVersion = object {}.javaClass.`package`.implementationVersion
        // The Java package API returns null for the implementation version when the package
        // manifest does not declare it, and that value goes to the configurator unchanged.
        val configurator = DatacapCreditAuthorizationTerminalConfigurator(configuration, implementationVersion)
        // A configure() failure is logged here. `terminal` stays unset and `initialized` keeps
        // its previous value.
        runCatching {
            configurator.configure()
        }.onSuccess {
            terminal = it
            initialized = true
        }.onFailure { logger.error("Terminal configuration failed", it) }
    }

    /**
     * When init has not succeeded this does nothing, so calling close after a failed configuration
     * never reads the unset terminal.
     */
    override suspend fun close() {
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
        // Only the currency comes from the new payment; tip, settled amount and reference data
        // come from the old authorization. A missing old tip is sent as zero and a missing
        // transaction number as an empty string. A missing currency throws NextException out of
        // this method instead of returning a failed Result.
        val oldAuthorization = if (initialized) {
            terminal.authorizeAdjustment(
                (oldPayment.authorization?.tipAmountCent ?: BigInteger.ZERO).toKotlinBigInteger(),
                oldPayment.authorization?.transactionNumber ?: "",
                Currency(
                    newPayment.currency?.key
                        ?: throw NextException("No value was present for type ${String::class.simpleName}.", MessageKey.GENERAL_ERROR)
                ),
                oldPayment.authorization?.approvalCode,
                oldPayment.authorization?.slipNumber,
                oldPayment.authorization?.accountNumber,
                oldPayment.authorization?.settledAmountCent?.toKotlinBigInteger(),
                eventListener,
            ).toResult()
        } else {
            return CreditAuthorizationTerminalDevice.deviceNotInitialized
        }

        // A failure from the device stays a failure here, and an exception thrown by
        // toCoreAuthorization is caught by mapCatching and returned as a failed Result.
        return oldAuthorization.mapCatching { it.toCoreAuthorization() }
    }

    override suspend fun authorizePayment(
        payment: Payment,
        salesTransaction: SalesTransaction,
        cashierNumber: String?,
        serviceParameter: String?,
    ): Result<CreditAuthorizationTerminalDevice.Authorization> {
        // The sale is tagged with the transaction number and the number of its POS, and
        // cashierNumber and serviceParameter pass through as given, possibly null.
        val newAuthorization = if (initialized) {
            // movePointRight(2) followed by toBigInteger drops any fraction left over, so 12.34
            // becomes 1234 cents and 12.345 becomes 1234 as well.
            terminal.authorizeSales(
                // amount in cents
                payment.amount.movePointRight(2).toBigInteger().toKotlinBigInteger(),
                null,
                Currency(
                    payment.currency?.key
                        ?: throw NextException("No value was present for type ${String::class.simpleName}.", MessageKey.GENERAL_ERROR)
                ),
                salesTransaction.number,
                salesTransaction.pos.number,
                cashierNumber,
                serviceParameter,
                eventListener,
            ).toResult()
        } else {
            return CreditAuthorizationTerminalDevice.deviceNotInitialized
        }

        // Same result handling as the adjustment path: device failures pass through, and mapping
        // exceptions become failures.
        return newAuthorization.mapCatching { it.toCoreAuthorization() }
    }
    override suspend fun authorizeReversal(
        newPayment: Payment,
        oldPayment: Payment,
        salesTransaction: SalesTransaction,
        cashierNumber: String?,
    ): Result<CreditAuthorizationTerminalDevice.Authorization> {
        val oldAuthorization = if (initialized) {
            // The void sends the new payment's amount in cents against the old transaction number.
            // It uses the old authorization's time, or the current clock when that time is
            // missing, and the three trailing string arguments are always empty.
            terminal.authorizeVoid(
                // amount in cents
                newPayment.amount.movePointRight(2).toBigInteger().toKotlinBigInteger(),
                oldPayment.authorization?.transactionNumber ?: "",
                Currency(
                    newPayment.currency?.key
                        ?: throw NextException("No value was present for type ${String::class.simpleName}.", MessageKey.GENERAL_ERROR)
                ),
                oldPayment.authorization?.dateTime?.toKotlinInstant() ?: Clock.System.now(),
                salesTransaction.pos.number,
                oldPayment.authorization?.approvalCode,
                oldPayment.authorization?.slipNumber,
                oldPayment.authorization?.accountNumber,
                "",
                "",
                "",
                eventListener,
            ).toResult()
        } else {
            return CreditAuthorizationTerminalDevice.deviceNotInitialized
        }

        // The returned authorization is the one for the void itself, converted like the others
        // through mapCatching.
        return oldAuthorization.mapCatching { it.toCoreAuthorization() }
    }

    /**
     * Besides the new tip, the old approval code, slip number, account number and settled amount
     * are passed so the terminal can match the earlier authorization.
     */
    override suspend fun authorizeTip(
        tipAmount: BigDecimal,
        oldPayment: Payment,
        salesTransaction: SalesTransaction,
        cashierNumber: String?,
    ): Result<CreditAuthorizationTerminalDevice.Authorization> {
        val oldAuthorization = if (initialized) {
            // The new tip amount is sent in cents, the currency is taken from the old payment, and
            // a missing currency throws NextException.
            terminal.authorizeTip(
                // amount in cents
                tipAmount.movePointRight(2).toBigInteger().toKotlinBigInteger(),
                oldPayment.authorization?.transactionNumber ?: "",
                Currency(
                    oldPayment.currency?.key
                        ?: throw NextException("No value was present for type ${String::class.simpleName}.", MessageKey.GENERAL_ERROR)
                ),
                oldPayment.authorization?.approvalCode,
                oldPayment.authorization?.slipNumber,
                oldPayment.authorization?.accountNumber,
                oldPayment.authorization?.settledAmountCent?.toKotlinBigInteger(),
                null,
                eventListener,
            ).toResult()
        } else {
            return CreditAuthorizationTerminalDevice.deviceNotInitialized
        }

        // Failures from the tip request or from the conversion both arrive as a failed Result.
        return oldAuthorization.mapCatching { it.toCoreAuthorization() }
    }

    /**
     * Once initialized, the maintenance operations below go straight to the terminal, and their
     * results are returned unchanged.
     */
    override suspend fun runEndOfDay() = if (!initialized) CreditAuthorizationTerminalDevice.deviceNotInitialized.toProcessingResultFailure() else terminal.runEndOfDay(defaultEventListener)

    /**
     * The diagnosis parameter is passed to the terminal unchanged together with the default
     * listener.
     */
    override suspend fun runDiagnosis(param: String) = if (!initialized) CreditAuthorizationTerminalDevice.deviceNotInitialized.toProcessingResultFailure() else terminal.runDiagnosis(param, defaultEventListener)

    override suspend fun runRepeatReceipt() = if (!initialized) CreditAuthorizationTerminalDevice.deviceNotInitialized.toProcessingResultFailure() else terminal.runRepeatReceipt(defaultEventListener)

    override suspend fun runInitialization() = if (!initialized) CreditAuthorizationTerminalDevice.deviceNotInitialized.toProcessingResultFailure() else terminal.runInitialization(defaultEventListener)

    /**
     * Unlike the calls above, configuration and the maintenance call below are given no event
     * listener.
     */
    override suspend fun runConfiguration() = if (!initialized) CreditAuthorizationTerminalDevice.deviceNotInitialized.toProcessingResultFailure() else terminal.runConfiguration()

    /**
     * The maintenance parameter is forwarded as is, and the terminal's result is returned without
     * changes.
     */
    override suspend fun runMaintenance(param: String) = if (!initialized) CreditAuthorizationTerminalDevice.deviceNotInitialized.toProcessingResultFailure() else terminal.runMaintenance(param)

    /**
     * Both EBT balance queries call the same terminal method; only the EbtType differs, CASH here
     * and FOODSTAMP in the next method.
     */
    override suspend fun runEbtBalanceCash() = if (!initialized) CreditAuthorizationTerminalDevice.deviceNotInitialized.toProcessingResultFailure() else terminal.runEbtBalance(EbtType.CASH)

    override suspend fun runEbtBalanceFoodStamp() =  if (!initialized) CreditAuthorizationTerminalDevice.deviceNotInitialized.toProcessingResultFailure() else terminal.runEbtBalance(EbtType.FOODSTAMP)

    /**
     * Before init succeeds, abort returns the not-initialized failure instead of reaching the
     * unset terminal; afterwards it asks the terminal to abort its current workflow.
     */
    override suspend fun abortCurrentProcess() = if (!initialized) CreditAuthorizationTerminalDevice.deviceNotInitialized.toProcessingResultFailure() else terminal.abortCurrentWorkflow()
}
