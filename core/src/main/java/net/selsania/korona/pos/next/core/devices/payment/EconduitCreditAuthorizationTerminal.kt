/*
 * Adapts a configured payment-library terminal to the POS's CreditAuthorizationTerminalDevice
 * contract. init maps the device configuration for the given pos, configures the library terminal,
 * stores it and sets initialized. Every later call that touches the terminal checks that flag
 * first. Payments and reversals convert amounts to minor units, pass transaction and pos numbers,
 * and turn the library result into a core Authorization through toResult and toCoreAuthorization.
 * Adjustments and tips are refused with notSupported, and the run calls pass the library's
 * ProcessingResult straight through.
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
import net.selsania.korona.pos.payment.device.EconduitCreditAuthorizationTerminalDevice
import net.selsania.korona.pos.payment.device.configuration.EconduitCreditAuthorizationTerminalConfigurator
import net.selsania.korona.pos.payment.misc.Currency
import net.selsania.korona.pos.payment.misc.EbtType
import net.selsania.korona.pos.payment.misc.EventListener
import net.selsania.korona.pos.payment.misc.Payment.PrintDocument
import net.selsania.korona.pos.payment.misc.ProcessingResult
import net.selsania.korona.pos.payment.misc.util.toKotlinBigInteger
import net.selsania.korona.pos.payment.misc.util.toKotlinInstant

class EconduitCreditAuthorizationTerminal(
	override val config: DeviceConfiguration,
	override var initialized: Boolean,
	override val posNext: PosNext,
	override val posId: UUID
): CreditAuthorizationTerminalDevice {
	
	/**
	 * Assigned only in init's success branch, and reading a lateinit property before then throws
	 * UninitializedPropertyAccessException. That is why every access sits behind the initialized
	 * check.
	 */
	private lateinit var terminal: EconduitCreditAuthorizationTerminalDevice
	
	override suspend fun init(pos: Pos, posNext: PosNext) {
		// If configure() throws, the error is logged: terminal stays unassigned and initialized
		// keeps its constructor value, so the guarded authorize calls answer deviceNotInitialized.
		EconduitCreditAuthorizationTerminalConfigurator(config.mapToPaymentDeviceConfiguration(pos, posNext))
			.runCatching { configure() }
			.onSuccess {
				// The terminal is stored before the flag is raised, so within this method
				// initialized never reads true while terminal is still unassigned.
				terminal = it
				initialized = true
			}
			.onFailure { logger.error("Terminal configuration failed", it) }
	}
	
	override suspend fun close() {
		// When init never succeeded there is nothing to release, so close does nothing and raises
		// no error.
		if (initialized) {
			terminal.close()
		}
	}
	
	/**
	 * Captured once at construction and passed to the sales and void authorizations; the
	 * end-of-day, diagnosis, repeat-receipt and initialization calls pass defaultEventListener
	 * directly instead.
	 */
	private val eventListener: EventListener = defaultEventListener
	
	override suspend fun authorizeAdjustment(
		newPayment: Payment,
		oldPayment: Payment,
		salesTransaction: SalesTransaction,
		cashierNumber: String?
	): Result<CreditAuthorizationTerminalDevice.Authorization> = CreditAuthorizationTerminalDevice.notSupported
	
	// amounts are passed to the terminal in minor currency units
	override suspend fun authorizePayment(
		payment: Payment,
		salesTransaction: SalesTransaction,
		cashierNumber: String?,
		serviceParameter: String?
	): Result<CreditAuthorizationTerminalDevice.Authorization> = if (!initialized) {
		// Amounts go through movePointRight(2) and toBigInteger, so 12.34 becomes 1234; any digits
		// past the second decimal are dropped, so 12.345 also becomes 1234. A payment without a
		// currency key throws NextException out of this function rather than returning a failed
		// Result. An exception thrown inside toCoreAuthorization is caught by mapCatching and
		// becomes a failure.
		CreditAuthorizationTerminalDevice.deviceNotInitialized
	} else terminal.authorizeSales(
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
	).toResult().mapCatching { it.toCoreAuthorization() }
	
	override suspend fun authorizeReversal(
		newPayment: Payment,
		oldPayment: Payment,
		salesTransaction: SalesTransaction,
		cashierNumber: String?
	): Result<CreditAuthorizationTerminalDevice.Authorization> = if (!initialized) {
		// The amount and currency come from newPayment, while all references to the original sale
		// come from oldPayment's authorization. A missing transaction number is sent as an empty
		// string, and a missing date and time is replaced by the current clock time. The ref and
		// process fields are always sent empty.
		CreditAuthorizationTerminalDevice.deviceNotInitialized
	} else terminal.authorizeVoid(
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
	
	override suspend fun authorizeTip(
		tipAmount: BigDecimal,
		oldPayment: Payment,
		salesTransaction: SalesTransaction,
		cashierNumber: String?
	): Result<CreditAuthorizationTerminalDevice.Authorization> = CreditAuthorizationTerminalDevice.notSupported
	
	/**
	 * These maintenance calls answer deviceNotInitialized as a failed result until init() succeeds.
	 */
	override suspend fun runEndOfDay(): ProcessingResult<List<PrintDocument>> =
		if (!initialized) CreditAuthorizationTerminalDevice.deviceNotInitialized.toProcessingResultFailure() else terminal.runEndOfDay(defaultEventListener)
	
	/**
	 * The caller's param is forwarded unchanged together with the listener; an uninitialized
	 * device turns deviceNotInitialized into a ProcessingResult failure.
	 */
	override suspend fun runDiagnosis(param: String): ProcessingResult<List<PrintDocument>> =
		if (!initialized) CreditAuthorizationTerminalDevice.deviceNotInitialized.toProcessingResultFailure() else terminal.runDiagnosis(param, defaultEventListener)
	
	override suspend fun runRepeatReceipt(): ProcessingResult<List<PrintDocument>> =
		if (!initialized) CreditAuthorizationTerminalDevice.deviceNotInitialized.toProcessingResultFailure() else terminal.runRepeatReceipt(defaultEventListener)
	
	override suspend fun runInitialization(): ProcessingResult<List<PrintDocument>> =
		if (!initialized) CreditAuthorizationTerminalDevice.deviceNotInitialized.toProcessingResultFailure() else terminal.runInitialization(defaultEventListener)
	
	/**
	 * Unlike the calls above, configuration and maintenance are invoked without an event listener.
	 */
	override suspend fun runConfiguration(): ProcessingResult<List<PrintDocument>> =
		if (!initialized) CreditAuthorizationTerminalDevice.deviceNotInitialized.toProcessingResultFailure() else terminal.runConfiguration()
	
	override suspend fun runMaintenance(param: String): ProcessingResult<List<PrintDocument>> =
		if (!initialized) CreditAuthorizationTerminalDevice.deviceNotInitialized.toProcessingResultFailure() else terminal.runMaintenance(param)
	
	/**
	 * Both EBT balance queries share the one library call, and only the EbtType differs: CASH here
	 * and FOODSTAMP below.
	 */
	override suspend fun runEbtBalanceCash(): ProcessingResult<List<PrintDocument>> =
		if (!initialized) CreditAuthorizationTerminalDevice.deviceNotInitialized.toProcessingResultFailure() else terminal.runEbtBalance(EbtType.CASH)
	
	override suspend fun runEbtBalanceFoodStamp(): ProcessingResult<List<PrintDocument>> =
		if (!initialized) CreditAuthorizationTerminalDevice.deviceNotInitialized.toProcessingResultFailure() else terminal.runEbtBalance(EbtType.FOODSTAMP)
	
	/**
	 * Returns ProcessingResult<Unit> rather than print documents, since aborting the running
	 * workflow yields nothing to print.
	 */
	override suspend fun abortCurrentProcess(): ProcessingResult<Unit> =
		if (!initialized) CreditAuthorizationTerminalDevice.deviceNotInitialized.toProcessingResultFailure() else terminal.abortCurrentWorkflow()
}
