/*
 * Authorizes card payments by combining three SOAP services with a networked card device. A sale
 * first registers a transaction with the transport service to get a transport key. It then hands
 * that key to the genius device. When the device throws or does not approve, the reporting service
 * is asked about the same key before the sale fails. Device and reporting answers are both turned
 * into an Authorization, with signature slips for pre-auths. Tip post-authorizations and voids go
 * straight to the credit service, keyed by the part of the transaction id before its first dash.
 */
package net.selsania.korona.pos.payment.device

import com.ionspin.kotlin.bignum.decimal.BigDecimal as Decimal
import com.ionspin.kotlin.bignum.decimal.toJavaBigDecimal
import com.ionspin.kotlin.bignum.integer.BigInteger
import com.merchantwarehouse.schemas.genius._10.reporting.MustangReportingSoap
import com.merchantwarehouse.schemas.genius._10.reporting.StatusType
import com.merchantwarehouse.schemas.genius._10.reporting.TransactionResult as ReportingTransactionResult
import com.merchantwarehouse.schemas.merchantware._40.credit.CreditSoap
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.util.LinkedList
import java.util.Locale
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import net.selsania.korona.pos.payment.device.merchantware.genius.Genius
import net.selsania.korona.pos.payment.device.merchantware.genius.Screen
import net.selsania.korona.pos.payment.device.merchantware.genius.Status
import net.selsania.korona.pos.payment.device.merchantware.genius.TransactionResult
import net.selsania.korona.pos.payment.misc.Currency
import net.selsania.korona.pos.payment.misc.EbtType
import net.selsania.korona.pos.payment.misc.Event
import net.selsania.korona.pos.payment.misc.EventListener
import net.selsania.korona.pos.payment.misc.Messages
import net.selsania.korona.pos.payment.misc.Payment.Authorization
import net.selsania.korona.pos.payment.misc.Payment.Authorization.TransactionType
import net.selsania.korona.pos.payment.misc.Payment.PrintDocument
import net.selsania.korona.pos.payment.misc.Payment.PrintDocument.Barcode
import net.selsania.korona.pos.payment.misc.Payment.PrintDocument.DocumentType
import net.selsania.korona.pos.payment.misc.Payment.PrintDocument.PrintLine
import net.selsania.korona.pos.payment.misc.ProcessingResult
import net.selsania.korona.pos.payment.misc.ProcessingResult.Companion.failure
import net.selsania.korona.pos.payment.misc.ProcessingResult.Companion.success
import net.selsania.korona.pos.payment.misc.WsProvider
import net.selsania.korona.pos.payment.misc.model.PaymentFailedException
import net.selsania.korona.pos.payment.misc.util.fromBigIntegerScaled
import net.selsania.korona.pos.payment.misc.util.toKotlinBigInteger
import net.merchantware.transport.v4.TipDetails
import net.merchantware.transport.v4.TransportRequest
import net.merchantware.transport.v4.TransportServiceSoap

/**
 * Holds only constructor-supplied configuration. Every call passes the merchant name, site id and
 * key with each request and fetches its service client from the matching provider at call time, so
 * no per-transaction state is kept between calls.
 */
class GeniusCreditAuthorizationTerminalDevice(
	val genius: Genius,
	val transportWsProvider: WsProvider<TransportServiceSoap>,
	val reportingWsProvider: WsProvider<MustangReportingSoap>,
	val creditWsProvider: WsProvider<CreditSoap>,
	val dba: String,
	val merchantName: String,
	val merchantKey: String,
	val merchantSiteId: String,
	val useLineItemDisplay: Boolean,
	val posVersion: String
) : CreditAuthorizationTerminalDevice {

	/**
	 * Creates a transaction via Transport.web, runs it on the Genius device and checks
	 * the reporting backend when the device result is not approved.
	 */
	override suspend fun authorizeSales(amountCent: BigInteger, cashbackAmountCent: BigInteger?, currency: Currency, invoiceNumber: String, posNumber: String?, cashierNumber: String?, serviceParameter: String?, eventListener: EventListener?): ProcessingResult<Authorization> {

		if (logger.isDebugEnabled) {
			logger.debug("starting genius transaction $amountCent")
		}

		// authorizeSales never sets both flags. refund negates the approved amount and selects the
		// REFUND type in the result builders, while preAuth adds the signature slips and sets
		// isPreAuth.
		var refund = false
		var preAuth = false

		// The signed cent count becomes a decimal amount. The request always carries its absolute
		// value, so only the sign selects the refund branch below.
		val amount = fromBigIntegerScaled(amountCent, -2).toJavaBigDecimal()
		val request = TransportRequest().apply {
			clerkId = cashierNumber
			this.amount = amount.abs()
		}

		// Branches are tested in order, so a negative amount is a refund whatever the service
		// parameter says, and pre-auth wins over add-value and balance inquiry. Matching is a
		// case-insensitive substring test, so "noPreAuth" also selects pre-auth.
		var type = "sale"

		if (amount < Decimal.ZERO.toJavaBigDecimal()) {
			type = "REFUND"
			refund = true
		} else if (hasParameter(serviceParameter, "preAuth") ||
			hasParameter(serviceParameter, "pre_auth") ||
			hasParameter(serviceParameter, "pre-auth")
		) {
			type = "PREAUTH"
			preAuth = true
		} else if (hasParameter(serviceParameter, "addValue") ||
			hasParameter(serviceParameter, "add_value") ||
			hasParameter(serviceParameter, "add-value")
		) {
			// Add-value sets the refund flag, so its approved amount comes back negated and typed
			// as REFUND.
			type = "ADDVALUE"
			refund = true
		} else if (hasParameter(serviceParameter, "BALANCEINQUIRY") ||
			hasParameter(serviceParameter, "BALANCE_INQUIRY") ||
			hasParameter(serviceParameter, "BALANCE-INQUIRY")
		) {
			type = "BALANCEINQUIRY"
		}

		request.transactionType = type

		// The id is the current epoch millisecond count in base 36, prefixed with the POS number
		// and a dash. A null posNumber gives the literal prefix "null". authorizeTip and
		// authorizeVoid send the part before the first dash as a separate argument.
		val id = System.currentTimeMillis().toString(36)
		val transactionId = "${posNumber}-$id"
		request.transactionId = transactionId
		// Only the last eight characters of the invoice number are sent, e.g. "123456789012"
		// becomes "56789012". The terminal id keeps the last two.
		request.orderNumber = trimInvoiceNummer(invoiceNumber)

		request.softwareName = "KORONA.pos"
		request.softwareVersion = posVersion
		request.dba = dba

		request.terminalId = trimTerminalId(posNumber)
		request.clerkId = cashierNumber
		// This is a substring test, so a parameter such as "forced" also sets the flag.
		request.forceDuplicate = hasParameter(serviceParameter, "force")

		// Any parameter containing "tip" marks the whole amount as tip-eligible.
		if (hasParameter(serviceParameter, "tip")) {
			request.tipDetails = TipDetails().apply {
				eligibleAmount = amount
			}
		}

		updateStatus("Connecting to Transport.web...", eventListener)

		// The blocking SOAP call runs on the IO dispatcher. Any thrown error and a null reply both
		// end in the same PaymentFailedException about the internet connection.
		val transportResult = try {
			withContext(Dispatchers.IO) {
				transportWsProvider.get().createTransaction(merchantName, merchantSiteId, merchantKey, request)
			}
		} catch (e: Throwable) {
			logger.error("TransportWebService:createTransaction Error:", e)
			throw PaymentFailedException("Transaction could not be initiated. Please check your internet connection.")
		} ?: let {
			logger.error("transport result is null")
			throw PaymentFailedException("Transaction could not be initiated. Please check your internet connection.")
		}

		// Collects every message from the reply, each led by a space, as field then information.
		// The text is only shown when no transport key came back.
		var m = ""
		transportResult.messages?.message?.forEach { msg ->
			m += " ${msg.field} ${msg.information}"
		}

		// A missing or empty transport key means no transaction was created. That case falls to
		// the elvis branch at the end, which reports the collected messages.
		transportResult.transportKey?.takeIf { it.isNotEmpty() }?.let { transportKey ->
			if (hasParameter(serviceParameter, "keyed") ||
				hasParameter(serviceParameter, "KEYED") ||
				hasParameter(serviceParameter, "manualEntry") ||
				hasParameter(serviceParameter, "manual_entry")
			) {
				// The keyed-entry poller is launched in its own scope before initiateTransaction,
				// which waits for the device to finish, so it can press keyed entry while that
				// call is still running. It is not tied to the caller's coroutine and keeps
				// running even if the sale fails first.
				CoroutineScope(Dispatchers.IO).launch {
					// Switch to keyed entry once the payment collection screen is shown
					var retryCount = 0
					// retryCount++ < 5 allows five polls 2 seconds apart, so the switch is
					// abandoned after about ten seconds. A thrown status check uses up one of the
					// five tries.
					while (retryCount++ < 5) {
						try {
							delay(2000)
							if (genius.checkStatus()?.currentScreen == Screen.MAIN_PAYMENT_COLLECTION) {
								// Any parameter containing "gift", in any case, chooses gift-card
								// keyed entry instead of card keyed entry.
								if (hasParameter(serviceParameter, "gift") ||
									hasParameter(serviceParameter, "GIFT")
								) {
									genius.initiateKeyedGiftEntry()
								} else {
									genius.initiateKeyedEntry()
								}
								break
							}
						} catch (t: Throwable) {
							logger.error("", t)
						}
					}
				}
			}

			updateStatus("Waiting for Genius terminal...", eventListener)

			// The device result may be null; the status check below treats that like a
			// non-approval.
			val transactionResult = try {
				withContext(Dispatchers.IO) {
					genius.initiateTransaction(transportKey)
				}
			} catch (geniusErr: Throwable) {
				// An exception here does not prove the card was not charged, so the reporting
				// service is asked about the same transport key before failing.
				logger.error("Genius initiate transaction failed", geniusErr).also {
					updateStatus("Communication Error: checking transaction against the backend...", eventListener)
				}

				// The transaction may still have gone through, so check it against the backend
				try {
					logger.error("Checking transaction against backend, transportKey: ${transportResult.transportKey}")
					val backendResult = withContext(Dispatchers.IO) {
						reportingWsProvider.get().detailsByTransportKey(merchantName, merchantSiteId, merchantKey, transportResult.transportKey)
					}

					// Only an APPROVED backend status is accepted. A missing posNumber still fails
					// the sale, even when the backend approved it.
					if (backendResult.status == StatusType.APPROVED) {
						updateStatus("Backend check successful.", eventListener)
						return buildResultFromReportingResponse(invoiceNumber, posNumber ?: throw PaymentFailedException("Missing PosNumber"), cashierNumber ?: "", refund, preAuth, transactionId, backendResult, eventListener)
					} else {
						throw PaymentFailedException("The communication to the Genius device failed. Try restarting the Genius device and verify its IP. For assistance please contact Cayan support. (844) 278-7115")
					}
				} catch (e: PaymentFailedException) {
					throw e
				} catch (e: Throwable) {
					logger.error("Failed to connect to backend. ", e)
					throw PaymentFailedException("The communication to the Genius device failed. Checking Cayan backend failed as well. Please try restarting the device and verify its IP. If the customer swiped their card please void the transaction by contacting Cayan support. (844) 278-7115")
				}
			}

			// A null device result and any non-approved status both take this path. Every branch
			// inside returns or throws, so the code after this block only runs with a non-null,
			// approved result.
			if (transactionResult?.status != Status.APPROVED) {
				updateStatus("Status: ${transactionResult?.status}. Checking transaction against the backend...", eventListener)
				try {
					logger.warn("Transaction was not approved. Checking transaction against backend, transportKey: ${transportResult.transportKey}")
					val backendResult = withContext(Dispatchers.IO) {
						reportingWsProvider.get().detailsByTransportKey(merchantName, merchantSiteId, merchantKey, transportResult.transportKey)
					}

					if (backendResult.status == StatusType.APPROVED) {
						updateStatus("Backend check successful.", eventListener)
						return buildResultFromReportingResponse(
							invoiceNumber = invoiceNumber,
							posNumber = posNumber ?: throw PaymentFailedException("Missing PosNumber"),
							cashierNumber = cashierNumber ?: "",
							refund = refund,
							preAuth = preAuth,
							transactionId = transactionId,
							transactionResult = backendResult,
							eventListener = eventListener
						)
					} else {
						// The backend did not approve either, so the user sees the device's own
						// status and error message.
						throw PaymentFailedException("${transactionResult?.status} ${transactionResult?.errorMessage}")
					}
				} catch (e: PaymentFailedException) {
					throw e
				} catch (e: Throwable) {
					logger.error("Failed to connect to backend. ", e)
					throw PaymentFailedException("Genius Response: ${transactionResult?.status}. Backend check failed. For assistance please contact Cayan support. (844) 278-7115")
				}
			}

			// cashierNumber defaults to an empty string and is only printed on the pre-auth slip.
			return buildResultFromGeniusResponse(invoiceNumber, posNumber ?: throw PaymentFailedException("Missing PosNumber"), cashierNumber ?: "", refund, preAuth, transactionId, transactionResult, eventListener)
		} ?: let {
			logger.error("no transport key provided. most likely the merchant credentials are wrong. WS message: $m")
			throw PaymentFailedException("The transport web service returned an error: $m")
		}
	}

	/**
	 * Progress texts reach the caller as ShowMessageEvents. With no listener, the text is dropped.
	 */
	private fun updateStatus(status: String, eventListener: EventListener?) {
		eventListener?.processEvent(Event.ShowMessageEvent(status))
	}

	/**
	 * Turns an approved device result into an Authorization. Decimal amounts are scaled to cents
	 * by multiplying by 100 and dropping any fraction, e.g. 12.345 becomes 1234. The accountNumber
	 * field carries a multi-line summary rather than a bare account number. A null amountApproved
	 * aborts with PaymentFailedException.
	 */
	private fun buildResultFromGeniusResponse(
		invoiceNumber: String,
		posNumber: String,
		cashierNumber: String,
		refund: Boolean,
		preAuth: Boolean,
		transactionId: String,
		transactionResult: TransactionResult,
		eventListener: EventListener?
	): ProcessingResult<Authorization> {
		transactionResult.amountApproved?.let { ap ->
			var amountApprovedCent =
				ap.multiply(Decimal.fromInt(100).toJavaBigDecimal()).toBigInteger().toKotlinBigInteger()

			if (refund) {
				amountApprovedCent = amountApprovedCent.negate()
			}

			// authorizeSales never sets both flags, so at most one of the REFUND and PREAUTH
			// labels applies.
			val paymentType = if (refund) "REFUND" else if (preAuth) "PREAUTH" else "SALE"
			var info = "$paymentType \n"
			info += "Account: ${transactionResult.accountNumber} \n"

			// EMV lines are added only for fields the device returned. A result without EMV data
			// adds nothing.
			transactionResult.emv?.let { emv ->
				emv.applicationInformation?.apply {
					if (emv.applicationInformation?.applicationLabel != null) {
						info += " App Name: ${emv.applicationInformation?.applicationLabel} \n"
					}
					if (emv.applicationInformation?.aid != null) {
						info += " AID: ${emv.applicationInformation?.aid} \n"
					}
				}
				emv.pinStatement?.apply {
					info += " PIN: ${emv.pinStatement} \n"
				}
			}

			// Tip stays zero unless the device reports a non-zero user tip, e.g. a tip of 2.50
			// becomes 250 cents.
			var tipAmountCent = BigInteger.ZERO
			transactionResult.additionalParameters?.let { additionalParameters ->
				additionalParameters.amountDetails?.let { amountDetails ->
					amountDetails.userTip?.also {
						if (it.compareTo(Decimal.ZERO.toJavaBigDecimal()) != 0) {
							tipAmountCent =
								it.multiply(Decimal.fromInt(100).toJavaBigDecimal()).toBigInteger().toKotlinBigInteger()
						}
					}

					// Cashback only appears in the summary text, at two decimals. It does not
					// change amountCent.
					amountDetails.cashback?.also {
						if (it.compareTo(Decimal.ZERO.toJavaBigDecimal()) != 0) {
							info += " Cashback: ${it.setScale(2)} \n"
						}
					}
				}
				// Signature data is only logged here. It still reaches the result as
				// posSignatureData.
				additionalParameters.signatureData?.also {
					logger.info("signature captured: $it")
				}
			}
			info += "Approval: ${transactionResult.authorizationCode}"

			val documents = ArrayList<PrintDocument>()

			// The pre-auth slip leaves TIP and TOTAL lines blank, with a signature line to be
			// filled in by hand.
			if (preAuth) {
				updateStatus("Printing pre-auth signature slips...", eventListener)
				val lines = LinkedList<PrintDocument.PrintLine>()
				lines.add(PrintLine("", false, false))
				lines.add(PrintLine("", false, false))
				lines.add(PrintLine("Check Number: $invoiceNumber", false, false))
				lines.add(PrintLine("Cashier Number: $cashierNumber", false, false))
				lines.add(PrintLine("Date: ${DATE_FORMAT.format(OffsetDateTime.now())}", false, false))
				lines.add(PrintLine("Card Type: ${transactionResult.paymentType}", false, false))
				lines.add(PrintLine("Card: ${transactionResult.accountNumber}", false, false))

				lines.add(PrintLine("", false, false))
				lines.add(PrintLine("", false, false))
				lines.add(PrintLine("AMOUNT:  ${fromBigIntegerScaled(amountApprovedCent, -2)}", true, false))
				lines.add(PrintLine("", false, false))
				lines.add(PrintLine("", false, false))
				lines.add(PrintLine("TIP   _______________", true, false))
				lines.add(PrintLine("", false, false))
				lines.add(PrintLine("", false, false))
				lines.add(PrintLine("TOTAL _______________", true, false))
				lines.add(PrintLine("", false, false))
				lines.add(PrintLine("", false, false))
				lines.add(PrintLine("", false, false))
				lines.add(PrintLine("____________________", true, false))
				lines.add(PrintLine("Customer Signature", false, false))
				lines.add(PrintLine("", false, false))
				lines.add(PrintLine("", false, false))
				lines.add(PrintLine("", false, false))
				lines.add(PrintLine("Receipt Nr.", false, false))

				// The final line holds only a barcode of the full invoice number, not the trimmed
				// one sent to the transport service.
				lines.add(PrintLine("", false, false, Barcode(invoiceNumber, false, false)))

				// The merchant document gets its own copy of the lines, built before "(Customer Copy)"
				// is appended, and the customer document after it.
				documents.add(DocumentType.MERCHANT_RECEIPT.of(lines.toList()))

				lines.add(PrintLine("(Customer Copy)", false, true))
				documents.add(DocumentType.CUSTOMER_RECEIPT.of(lines))
			}

			logger.info("genius transaction successful. amount=$amountApprovedCent, refund=$refund, refID=${transactionResult.token}, AuthCode=${transactionResult.authorizationCode}")

			// cardType and cardIssuer both receive the device's payment type. refNumber is the
			// untrimmed invoice number, and rspRefNumber is the device token.
			return success(
				Authorization(
					type = if (refund) TransactionType.REFUND else TransactionType.SALES,
					timestamp = Clock.System.now(),
					amountCent = amountApprovedCent,
					terminalId = posNumber,
					accountNumber = info,
					transactionId = transactionId,
					refNumber = invoiceNumber,
					rspRefNumber = transactionResult.token,
					tipAmountCent = tipAmountCent,
					cardType = transactionResult.paymentType,
					cardIssuer = transactionResult.paymentType,
					isPreAuth = preAuth,
					receiptData = documents,
					posSignatureData = transactionResult.additionalParameters?.signatureData
				)
			)
		} ?: throw PaymentFailedException("No Approved Amount")
	}

	companion object {
		/**
		 * Case-insensitive substring test in the default locale, and false when either side is
		 * null. For example, ("Keyed,Gift", "gift") and ("noTip", "tip") are both true.
		 */
		fun hasParameter(serviceParameter: String?, setting: String?): Boolean {
			return serviceParameter != null && setting!= null && serviceParameter.lowercase(Locale.getDefault()).contains(setting.lowercase(Locale.getDefault()))
		}
		/**
		 * Month-first date and 24-hour time for the pre-auth slips, taken from the local clock.
		 */
		val DATE_FORMAT: DateTimeFormatter = DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm:ss")

		/**
		 * Keeps the last eight characters. Shorter strings come back whole because max clamps the
		 * start at 0, e.g. "1234" stays "1234", and null stays null.
		 */
		fun trimInvoiceNummer(no: String?): String? {
			return no?.substring(max(no.length - 8, 0))
		}

		/**
		 * Keeps the last two characters, e.g. "105" gives "05" and "7" stays "7". Null stays null.
		 */
		fun trimTerminalId(no: String?): String? {
			return no?.substring(max(no.length - 2, 0))
		}
	}

	/**
	 * Posts a post-authorization for the original amount plus the tip through the credit service,
	 * without the device.
	 */
	override suspend fun authorizeTip(
		tipAmountCent: BigInteger,
		originalTransactionNumber: String,
		currency: Currency,
		originalApprovalCode: String?,
		originalSlipNumber: String?,
		accountNumber: String?,
		originalAmountCent: BigInteger?,
		feeAmount: BigInteger?,
		eventListener: EventListener?
	): ProcessingResult<Authorization> {
		val resPA = try {
			withContext(Dispatchers.IO) {
				// The amount sent is |tip + original| in currency units, with a null original
				// counting as zero, e.g. 200 + 1000 cents is sent as 12 units. An empty
				// originalTransactionNumber leaves an empty array, and the [0] access throws,
				// which the catch turns into the connection-error message.
				creditWsProvider.get()
					.postAuthorization(
						merchantName,
						merchantSiteId,
						merchantKey,
						originalSlipNumber,
						originalApprovalCode,
						fromBigIntegerScaled(tipAmountCent.add(originalAmountCent ?: BigInteger.ZERO).abs(), -2).toString(),
						originalTransactionNumber.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0],
						originalTransactionNumber
					)
			}
		} catch (e: Throwable) {
			logger.error("authorizeTip Error:", e)
			throw PaymentFailedException("Post-Auth transaction could not be executed. Please check your internet connection.")
		} ?: let {
			logger.error("void result is null")
			throw PaymentFailedException("An error occurred. Please try again later.")
		}

		// Only the exact string APPROVED counts. Any other value, including null, fails with the
		// service's error message.
		if ("APPROVED" == resPA.approvalStatus) {

			logger.info("Post-auth approved: " + resPA.amount)
			// The amount comes from the reply string, not the inputs, e.g. "12.00" gives 1200
			// cents. A string that cannot be parsed throws outside the try above.
			return success(
				Authorization(
					type = TransactionType.SALES,
					timestamp = Clock.System.now(),
					amountCent = Decimal.parseString(resPA.amount).multiply(Decimal.fromInt(100)).toBigInteger(),
					transactionId = originalTransactionNumber,
					refNumber = originalSlipNumber,
					rspRefNumber = resPA.token,
					accountNumber = accountNumber,
					cardType = "${resPA.cardType}",
					cardIssuer = "${resPA.cardType}",
					isPreAuth = false,
				)
			)
		} else {
			throw PaymentFailedException("Post-Auth failed! ${resPA.errorMessage}")
		}
	}

	override suspend fun authorizeFinalize(
		amountCent: BigInteger,
		originalTransactionNumber: String,
		originalApprovalCode: String?,
		originalSlipNumber: String?,
		accountNumber: String?,
		currency: Currency,
		eventListener: EventListener?
	): ProcessingResult<Authorization> {
		return ProcessingResult.failure(NotImplementedError())
	}

	override suspend fun authorizeAdjustment(
		tipAmountCent: BigInteger,
		originalTransactionNumber: String,
		currency: Currency,
		originalApprovalCode: String?,
		originalSlipNumber: String?,
		accountNumber: String?,
		originalAmountCent: BigInteger?,
		eventListener: EventListener?
	): ProcessingResult<Authorization> {
		return ProcessingResult.failure(NotImplementedError())
	}

	/**
	 * Voids the original transaction through the credit service with its approval code and both id
	 * forms. The device is not involved.
	 */
	override suspend fun authorizeVoid(
		amountCent: BigInteger,
		originalTransactionNumber: String,
		currency: Currency,
		originalTransactionDateTime: Instant,
		posNumber: String?,
		originalApprovalCode: String?,
		originalSlipNumber: String?,
		accountNumber: String?,
		refData: String?,
		refNumber: String?,
		processData: String?,
		eventListener: EventListener?
	): ProcessingResult<Authorization> {
		val resVoid = try {
			withContext(Dispatchers.IO) {
				creditWsProvider.get()._void(
					merchantName,
					merchantSiteId,
					merchantKey,
					originalApprovalCode,
					originalTransactionNumber.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0],
					originalTransactionNumber
				)
			}
		} catch (e: Throwable) {
			logger.error("authorizeVoid Error:", e)
			throw PaymentFailedException("Void transaction could not be executed. Please check your internet connection.")
		} ?: let {
			logger.error("void result is null")
			throw PaymentFailedException("An error occurred. Please try again later.")
		}

		// The reply is only checked for its status. On approval, the result echoes the caller's
		// amountCent and uses the original approval code as rspRefNumber.
		if (resVoid.approvalStatus == "APPROVED") {

			return success(
				Authorization(
					type = TransactionType.VOID,
					timestamp = Clock.System.now(),
					amountCent = amountCent,
					transactionId = originalTransactionNumber,
					refNumber = originalSlipNumber,
					rspRefNumber = originalApprovalCode,
					accountNumber = accountNumber,
					isPreAuth = false,
				)
			)
		} else {
			throw PaymentFailedException("Void failed!  ${resVoid.errorMessage}")
		}
	}

	override fun terminate() {
		// Nothing to do
	}

	override suspend fun abortCurrentWorkflow(): ProcessingResult<Unit> {
		return failure(NotImplementedError(Messages.notImplemented))

	}

	override fun start() {
		// Nothing to do
	}

	override suspend fun runEbtBalance(type: EbtType): ProcessingResult<List<PrintDocument>> {
		return ProcessingResult.failure(NotImplementedError())
	}

	override suspend fun runConfiguration(): ProcessingResult<List<PrintDocument>> {
		return ProcessingResult.failure(NotImplementedError())
	}

	override suspend fun runDiagnosis(param: String, eventListener: EventListener?): ProcessingResult<List<PrintDocument>> {
		return ProcessingResult.failure(NotImplementedError())
	}

	override suspend fun runEndOfDay(eventListener: EventListener?): ProcessingResult<List<PrintDocument>> {
		return ProcessingResult.failure(NotImplementedError())
	}

	override suspend fun runInitialization(eventListener: EventListener?): ProcessingResult<List<PrintDocument>> {
		return ProcessingResult.failure(NotImplementedError())
	}

	override suspend fun runMaintenance(param: String): ProcessingResult<List<PrintDocument>> {
		return ProcessingResult.failure(NotImplementedError())
	}

	override suspend fun runRepeatReceipt(eventListener: EventListener?): ProcessingResult<List<PrintDocument>> {
		return ProcessingResult.failure(NotImplementedError())
	}

	override fun close() {
		// Nothing to do
	}
	/**
	 * Builds the Authorization from the reporting service's record when the device gave no usable
	 * approval. Only the total approved amount is read, so the tip is always zero and the summary
	 * has no EMV or cashback lines. Cents use the same multiply-by-100-and-truncate rule, e.g.
	 * 20.00 becomes 2000, which is negated for refunds.
	 */
	private fun buildResultFromReportingResponse(
		invoiceNumber: String,
		posNumber: String,
		cashierNumber: String,
		refund: Boolean,
		preAuth: Boolean,
		transactionId: String,
		transactionResult: ReportingTransactionResult,
		eventListener: EventListener?
	): ProcessingResult<Authorization> {
		var amountApprovedCent =
			transactionResult.totalAmountApproved.multiply(Decimal.fromInt(100).toJavaBigDecimal()).toBigInteger()!!

		if (refund) {
			amountApprovedCent = amountApprovedCent.negate()
		}

		val paymentType = if (refund) "REFUND" else if (preAuth) "PREAUTH" else "SALE"
		var info = "$paymentType \n"
		info += "Account: ${transactionResult.paymentDetails.paymentDetail.accountNumber} \n"
		info += "Approval: ${transactionResult.paymentDetails.paymentDetail.authorizationCode}"

		val documents = ArrayList<PrintDocument>()

		// The slip has the same layout as in the device path, but without the card type and
		// barcode lines.
		if (preAuth) {
			updateStatus("Printing pre-auth signature slips...", eventListener)
			val lines = LinkedList<PrintDocument.PrintLine>()
			lines.add(PrintLine("", false, false))
			lines.add(PrintLine("", false, false))
			lines.add(PrintLine("Check Number: $invoiceNumber", false, false))
			lines.add(PrintLine("Cashier Number: $cashierNumber", false, false))
			lines.add(PrintLine("Date: ${DATE_FORMAT.format(OffsetDateTime.now())}", false, false))
			lines.add(PrintLine("Card: ${transactionResult.paymentDetails.paymentDetail.accountNumber}", false, false))

			lines.add(PrintLine("", false, false))
			lines.add(PrintLine("", false, false))
			lines.add(PrintLine("AMOUNT:  ${fromBigIntegerScaled(amountApprovedCent.toKotlinBigInteger(), -2)}", true, false))
			lines.add(PrintLine("", false, false))
			lines.add(PrintLine("", false, false))
			lines.add(PrintLine("TIP   _______________", true, false))
			lines.add(PrintLine("", false, false))
			lines.add(PrintLine("", false, false))
			lines.add(PrintLine("TOTAL _______________", true, false))
			lines.add(PrintLine("", false, false))
			lines.add(PrintLine("", false, false))
			lines.add(PrintLine("", false, false))
			lines.add(PrintLine("____________________", true, false))
			lines.add(PrintLine("Customer Signature", false, false))
			lines.add(PrintLine("", false, false))
			lines.add(PrintLine("", false, false))
			lines.add(PrintLine("", false, false))
			documents.add(DocumentType.MERCHANT_RECEIPT.of(lines.toList()))

			lines.add(PrintLine("(Customer Copy)", false, true))
			documents.add(DocumentType.CUSTOMER_RECEIPT.of(lines))
		}

		logger.info("genius transaction successful. amount=$amountApprovedCent, refund=$refund, refID=${transactionResult.paymentDetails.paymentDetail.token}, AuthCode=${transactionResult.paymentDetails.paymentDetail.authorizationCode}")

		// Card type and issuer are both the string form of the reporting payment type.
		return success(
			Authorization(
				type = if (refund) TransactionType.REFUND else TransactionType.SALES,
				timestamp = Clock.System.now(),
				amountCent = amountApprovedCent.toKotlinBigInteger(),
				terminalId = posNumber,
				accountNumber = info,
				transactionId = transactionId,
				refNumber = invoiceNumber,
				rspRefNumber = transactionResult.paymentDetails.paymentDetail.token,
				tipAmountCent = BigInteger.ZERO,
				cardType = transactionResult.paymentDetails.paymentDetail.paymentType.toString(),
				cardIssuer = transactionResult.paymentDetails.paymentDetail.paymentType.toString(),
				isPreAuth = preAuth,
				receiptData = documents,
			)
		)
	}
}
