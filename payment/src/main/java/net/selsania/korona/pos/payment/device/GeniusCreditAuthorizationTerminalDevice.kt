/*
 * Runs card payments through a payment device and three SOAP web services, behind the
 * CreditAuthorizationTerminalDevice interface. A sale first registers the transaction with the
 * transport service to get a transport key. It then hands that key to `genius` and turns an
 * approved device result into a Payment.Authorization. When the device call throws or returns a
 * status other than APPROVED, the reporting service is asked about the same transport key, and an
 * approval found there is used instead. Tips and voids skip the device and call the credit service
 * directly with the transaction number the sale produced, whose text before the first hyphen is
 * the pos number. Progress goes to the optional EventListener as messages, and failures are thrown
 * as PaymentFailedException.
 */
package net.selsania.korona.pos.payment.device

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import com.ionspin.kotlin.bignum.decimal.toJavaBigDecimal
import com.ionspin.kotlin.bignum.integer.BigInteger
import com.merchantwarehouse.schemas.genius._10.reporting.MustangReportingSoap
import com.merchantwarehouse.schemas.genius._10.reporting.StatusType
import com.merchantwarehouse.schemas.merchantware._40.credit.CreditSoap
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.util.ArrayList
import java.util.LinkedList
import java.util.Locale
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
import net.selsania.korona.pos.payment.misc.Payment
import net.selsania.korona.pos.payment.misc.Payment.PrintDocument.Barcode
import net.selsania.korona.pos.payment.misc.Payment.PrintDocument.DocumentType
import net.selsania.korona.pos.payment.misc.Payment.PrintDocument.PrintLine
import net.selsania.korona.pos.payment.misc.ProcessingResult
import net.selsania.korona.pos.payment.misc.WsProvider
import net.selsania.korona.pos.payment.misc.model.PaymentFailedException
import net.selsania.korona.pos.payment.misc.util.fromBigIntegerScaled
import net.selsania.korona.pos.payment.misc.util.toKotlinBigInteger
import net.merchantware.transport.v4.TipDetails
import net.merchantware.transport.v4.TransportRequest
import net.merchantware.transport.v4.TransportServiceSoap

/**
 * Holds the device client, one provider for each of the transport, reporting and credit web
 * services, and the merchant name, site id and key. The merchant values are passed as the first
 * three arguments of every web service call below, and dba and posVersion are copied into each
 * transport request.
 */
@Suppress("MagicNumber", "TooGenericExceptionCaught", "LongMethod", "LongParameterList")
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
    val posVersion: String,
) : CreditAuthorizationTerminalDevice {

    override suspend fun authorizeFinalize(
        amountCent: BigInteger,
        originalTransactionNumber: String,
        originalApprovalCode: String?,
        originalSlipNumber: String?,
        accountNumber: String?,
        currency: Currency,
        eventListener: EventListener?,
    ): ProcessingResult<Payment.Authorization> {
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
        eventListener: EventListener?,
    ): ProcessingResult<Payment.Authorization> {
        return ProcessingResult.failure(NotImplementedError())
    }

    /**
     * Runs one card transaction end to end and either returns an approved authorization or throws
     * PaymentFailedException. The amount's sign and the service parameter pick the transaction
     * type. The transport service is called first for a key, and the device, or the reporting
     * service as a fallback, supplies the approval. posNumber may be null while the request is
     * built, but every success path throws if it is null.
     */
    @Suppress("CyclomaticComplexMethod")
    override suspend fun authorizeSales(
        amountCent: BigInteger,
        cashbackAmountCent: BigInteger?,
        currency: Currency,
        invoiceNumber: String,
        posNumber: String?,
        cashierNumber: String?,
        serviceParameter: String?,
        eventListener: EventListener?,
    ): ProcessingResult<Payment.Authorization> {
        if (logger.isDebugEnabled) {
            logger.debug("starting genius transaction $amountCent")
        }
        // These flags are decided here and carried into the result builders: refund flips the sign
        // of the settled amount, and preAuth makes the result non-final and adds signature slips.
        var refund = false
        var preAuth = false
        // Start Transport.web request
        val tRequest = TransportRequest()

        // identifies the clerk performing the transaction
        tRequest.clerkId = cashierNumber
        // Turns the cent value into a decimal amount; its sign picks the refund type below, and
        // only its absolute value is sent as the request amount.
        val amount = fromBigIntegerScaled(amountCent, -2).toJavaBigDecimal()
        // the amount is always sent as a positive value, the transaction type tells refunds apart
        tRequest.amount = amount.abs()

        // Transaction types determine the action to be performed against a payment method.
        var type: String? = "sale"
        // The checks run in order and the first match wins, so a negative amount is always a
        // refund whatever the parameter says: amountCent -500 with parameter "preAuth" becomes
        // REFUND. Matching is a case-insensitive substring search, so "PRE_AUTH" and "preauth,tip"
        // both select PREAUTH.
        if (amount < BigDecimal.ZERO.toJavaBigDecimal()) {
            type = "REFUND"
            refund = true
        } else if (hasParameter(serviceParameter, "preAuth")
            || hasParameter(serviceParameter, "pre_auth")
            || hasParameter(serviceParameter, "pre-auth")
        ) {
            type = "PREAUTH"
            preAuth = true
        } else if (hasParameter(serviceParameter, "addValue")
            || hasParameter(serviceParameter, "add_value")
            || hasParameter(serviceParameter, "add-value")
        ) {
            // Add-value is flagged as a refund, so both result builders negate its approved amount
            // and report it with transaction type REFUND.
            type = "ADDVALUE"
            refund = true
        } else if (hasParameter(serviceParameter, "BALANCEINQUIRY")
            || hasParameter(serviceParameter, "BALANCE_INQUIRY")
            || hasParameter(serviceParameter, "BALANCE-INQUIRY")
        ) {
            // A balance inquiry leaves both flags false, so its result is built and labeled like a
            // sale.
            type = "BALANCEINQUIRY"
        }
        tRequest.transactionType = type

        // Unique identifier associated with each transaction.
        val transactionId = "$posNumber-" + System.currentTimeMillis().toString(36)
        tRequest.transactionId = transactionId

        // An identifier associated with each transaction, limited to the last 8 characters of the invoice number.
        tRequest.orderNumber = trimInvoiceNummer(invoiceNumber)

        // software name and version making the transaction
        tRequest.softwareName = "KORONA.pos"
        tRequest.softwareVersion = posVersion

        // doing-business-as name of the merchant
        tRequest.dba = dba

        // terminal id, the last two characters of the pos number
        tRequest.terminalId = trimTerminalId(posNumber)
        tRequest.clerkId = cashierNumber

        // allow duplicate transactions when the service parameter contains "force"
        tRequest.forceDuplicate = hasParameter(serviceParameter, "force")

        // tip details with the amount eligible for a tip
        if (hasParameter(serviceParameter, "tip")) {
            // Only added when the parameter mentions "tip"; the tip actually given comes back
            // later in the device result's amount details.
            val tipDetails = TipDetails()
            tipDetails.eligibleAmount = amount
            tRequest.tipDetails = tipDetails
        }

        updateStatus("Connecting to Transport.web...", eventListener)

        // The blocking SOAP call runs on the IO dispatcher. Any error, including one from getting
        // the client from the provider, is logged and replaced by a connection message, so the
        // caller never sees the underlying exception.
        val transportResult = try {
            withContext(Dispatchers.IO) {
                transportWsProvider.get().createTransaction(
                    merchantName, merchantSiteId, merchantKey, tRequest
                )
            }
        } catch (e: Throwable) {
            logger.error("TransportWebService:createTransaction Error:", e)
            throw PaymentFailedException(
                "Transaction could not be initiated. Please check your internet connection."
            )
        }
        // A null result is handled like a connection failure and gets the same message.
        if (transportResult == null) {
            logger.error("transport result is null")
            throw PaymentFailedException(
                "Transaction could not be initiated. Please check your internet connection."
            )
        }


        /*
        the transport transaction should be done now
        on to the Genius part
         */


        /*
        collect the messages returned by the transport web service
         */
        var message = ""

        // Each returned message appends a space, its field, a space and its information, so two
        // messages give " f1 i1 f2 i2". The text is only used in the error raised when no key
        // comes back.
        transportResult.messages?.let {
            for (m in it.message) {
                message += " ${m.field} ${m.information}"
            }
        }

        // without a transport key the transaction cannot be started on the Genius device
        val transportKey = transportResult.transportKey
        // The key links the transport registration, the device call and the reporting lookups
        // below; a null or empty key stops the sale before the device is contacted.
        if (transportKey.isNullOrEmpty()) {
            logger.error(
                "no transport key provided. most likely the merchant credentials are wrong. " +
                        "WS message: $message"
            )
            throw PaymentFailedException(
                "The transport web service returned an error: $message"
            )
        }

        // Start genius request

        // activate manual entry
        if (hasParameter(serviceParameter, "keyed")
            || hasParameter(serviceParameter, "KEYED")
            || hasParameter(serviceParameter, "manualEntry")
            || hasParameter(serviceParameter, "manual_entry")
        ) {
            // Started in its own scope, not as a child of this call, so it runs alongside
            // initiateTransaction below and is not cancelled when this method returns or throws.
            // It polls the device every 2 seconds, at most 5 times (about 10 seconds). As soon as
            // the screen is MAIN_PAYMENT_COLLECTION it asks for keyed entry, the gift variant when
            // the parameter mentions "gift", and stops. A failed poll is logged and the next
            // attempt still runs.
            CoroutineScope(Dispatchers.IO).launch {
                for (i in 1..5) {
                    try {
                        delay(2000)
                        val currentScreen = genius.checkStatus()
                        if (currentScreen.currentScreen == Screen.MAIN_PAYMENT_COLLECTION) {
                            if (hasParameter(serviceParameter, "gift")
                                || hasParameter(serviceParameter, "GIFT")
                            ) {
                                genius.initiateKeyedGiftEntry()
                            } else {
                                genius.initiateKeyedEntry()
                            }
                            break
                        }
                    } catch (e: Throwable) {
                        logger.error("", e)
                    }
                }
            }
        }

        updateStatus("Waiting for Genius terminal...", eventListener)

        /*
       submit the transaction to the Genius device using the transport key
        */
        val geniusResult = try {
            // Suspends on the IO dispatcher until the device call returns its TransactionResult or
            // throws; the result's status then decides between the direct path and the reporting
            // path below.
            withContext(Dispatchers.IO) {
                genius.initiateTransaction(transportKey)
            }
        } catch (e: Throwable) {
            logger.error("Genius initiate transaction failed", e)

            // A thrown device call does not end the sale. The reporting service is queried for the
            // same transport key, and an APPROVED status there becomes a normal successful result.
            updateStatus("Communication Error: checking transaction against the backend...", eventListener)
            try {
                logger.error("Checking transaction against backend, transportKey: ${transportResult.transportKey}")
                val backendCheck = withContext(Dispatchers.IO) {
                    reportingWsProvider.get()
                        .detailsByTransportKey(merchantName, merchantSiteId, merchantKey, transportResult.transportKey)
                }
                // Only StatusType.APPROVED counts; any other reported status falls through to the
                // device-communication failure below.
                if (backendCheck.status == StatusType.APPROVED) {
                    updateStatus("Backend check successful.", eventListener)
                    return buildResultFromReportingResponse(
                        invoiceNumber,
                        posNumber ?: throw PaymentFailedException("Missing PosNumber"),
                        cashierNumber ?: "",
                        refund,
                        preAuth,
                        transactionId,
                        backendCheck,
                        eventListener,
                    )
                }
                throw PaymentFailedException(
                    "The communication to the Genius device failed. Try restarting the Genius device and verify its IP. " +
                            "For assistance please contact Cayan support. (844) 278-7115"
                )
            } catch (e: PaymentFailedException) {
                // PaymentFailedException is rethrown unchanged so the specific messages thrown
                // inside this try, including "Missing PosNumber", are not replaced by the
                // backend-failure message of the next catch.
                throw e
            } catch (e: Throwable) {
                // Reached when the reporting lookup itself throws; the message then says that both
                // the device and the backend check failed.
                logger.error("Failed to connect to backend. ", e)
                throw PaymentFailedException(
                    "The communication to the Genius device failed. Checking Cayan backend failed as well. " +
                            "Please try restarting the device and verify its IP. If the customer swiped their card " +
                            "please void the transaction by contacting Cayan support. (844) 278-7115"
                )
            }
        }

        // Any status other than APPROVED is checked against the reporting backend before it is
        // reported as a failure.
        if (geniusResult.status != Status.APPROVED) {
            // Covers every device status other than APPROVED; the reporting service gets the final
            // say before a failure is reported.
            updateStatus("Status: ${geniusResult.status}. Checking transaction against the backend...", eventListener)
            try {
                logger.warn("Transaction was not approved. Checking transaction against backend, " +
                        "transportKey: ${transportResult.transportKey}")
                val backendCheck = withContext(Dispatchers.IO) {
                    reportingWsProvider.get()
                        .detailsByTransportKey(
                            merchantName,
                            merchantSiteId,
                            merchantKey,
                            transportResult.transportKey
                        )
                }
                if (backendCheck.status == StatusType.APPROVED) {
                    updateStatus("Backend check successful.", eventListener)
                    return buildResultFromReportingResponse(
                        invoiceNumber,
                        posNumber ?: throw PaymentFailedException("Missing PosNumber"),
                        cashierNumber ?: "",
                        refund,
                        preAuth,
                        transactionId,
                        backendCheck,
                        eventListener,
                    )
                }
                // The message carries the device status and its error text.
                throw PaymentFailedException("${geniusResult.status} ${geniusResult.errorMessage}")
            } catch (e: PaymentFailedException) {
                // Same rethrow as above; it keeps the device status and error text thrown just
                // before intact.
                throw e
            } catch (e: Throwable) {
                logger.error("Failed to connect to backend. ", e)
                // The device status is still included, so the cashier sees what the device
                // reported even though the lookup failed.
                throw PaymentFailedException(
                    "Genius Response: ${geniusResult.status}. Backend check failed. " +
                            "For assistance please contact Cayan support. (844) 278-7115"
                )
            }
        }
        // Reaching this line means the status was APPROVED. A null posNumber still fails the
        // payment, even after approval.
        return buildResultFromGeniusResponse(
            invoiceNumber,
            posNumber ?: throw PaymentFailedException("Missing PosNumber"),
            cashierNumber ?: "",
            refund,
            preAuth,
            transactionId,
            geniusResult,
            eventListener,
        )
    }

    /**
     * Completes an earlier transaction through the credit service's postAuthorization, settling
     * the original amount plus the tip; the device is not used. originalTransactionNumber is split
     * at its hyphens like the number authorizeSales produces. Failures are thrown as
     * PaymentFailedException, not returned.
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
        eventListener: EventListener?,
    ): ProcessingResult<Payment.Authorization> {

        val paResult = try {
            // A null original amount counts as zero and the sum is made positive. For example,
            // tipAmountCent 200 and originalAmountCent 1000 give 1200, and a sum of -1200 also
            // gives 1200. The decimal is passed to the service as text.
            val authAmount = fromBigIntegerScaled((tipAmountCent.add(originalAmountCent ?: BigInteger.ZERO)).abs(), -2)
            withContext(Dispatchers.IO) {
                // The second-to-last argument is the text before the first hyphen of the
                // transaction number, so "12-abc" sends "12". A number without a hyphen is passed
                // whole in both places.
                creditWsProvider.get().postAuthorization(
                    merchantName,
                    merchantSiteId,
                    merchantKey,
                    originalSlipNumber,
                    originalApprovalCode,
                    authAmount.toString(),
                    originalTransactionNumber.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0],
                    originalTransactionNumber
                )
            }

        } catch (e: Throwable) {
            logger.error("authorizeTip Error:", e)
            throw PaymentFailedException(
                "Post-Auth transaction could not be executed. Please check your internet connection."
            )
        }
        if (paResult == null) {
            logger.error("void result is null")
            throw PaymentFailedException("An error occurred. Please try again later.")
        }

        // The approval status is compared as an exact string. The amount the service returns, not
        // the requested one, is converted back to cents, so "12.00" becomes 1200.
        if ("APPROVED" == paResult.approvalStatus) {
            logger.info("Post-auth approved: ${paResult.amount}")
            val amount = BigDecimal.parseString(paResult.amount).multiply(BigDecimal.fromInt(100)).toBigInteger()

            // The result is final and typed SALES; both the card company id and the name come from
            // the card type, and the returned token becomes the reference number.
            return ProcessingResult.success(
                Payment.Authorization(
                    accountNumber = accountNumber,
                    cardCompanyId = "${paResult.cardType}",
                    cardCompanyName = "${paResult.cardType}",
                    refNumber = paResult.token,
                    final = true,
                    refData = originalSlipNumber,
                    transactionNumber = originalTransactionNumber,
                    settledAmountCent = amount,
                    transactionType = Payment.Authorization.TransactionType.SALES,
                    dateTime = Clock.System.now(),
                )
            )
        } else {
            throw PaymentFailedException("Post-Auth failed! ${paResult.errorMessage}")
        }
    }

    /**
     * Voids an earlier transaction through the credit service's _void call, using the original
     * approval code and transaction number; the device is not used. On approval, the result echoes
     * the caller's amount and identifiers rather than values from the response, with transaction
     * type VOID.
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
        eventListener: EventListener?,
    ): ProcessingResult<Payment.Authorization> {

        val voidResult = try {
            withContext(Dispatchers.IO) {
                // As in authorizeTip, the text before the first hyphen of the transaction number
                // is sent alongside the full number.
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
            throw PaymentFailedException(
                "Void transaction could not be executed. Please check your internet connection."
            )
        }
        if (voidResult == null) {
            logger.error("void result is null")
            throw PaymentFailedException("An error occurred. Please try again later.")
        }
        // Any approval status other than the exact string APPROVED, including null, is thrown as a
        // failure carrying the service's error message.
        if (voidResult.approvalStatus == "APPROVED") {
            return ProcessingResult.success(
                Payment.Authorization(
                    accountNumber = accountNumber,
                    refNumber = originalApprovalCode,
                    final = true,
                    refData = originalSlipNumber,
                    transactionNumber = originalTransactionNumber,
                    settledAmountCent = amountCent,
                    transactionType = Payment.Authorization.TransactionType.VOID,
                    dateTime = Clock.System.now(),
                )
            )
        } else {
            throw PaymentFailedException("Void failed!  ${voidResult.errorMessage}")
        }
    }

    override suspend fun runEbtBalance(type: EbtType): ProcessingResult<List<Payment.PrintDocument>> {
        return ProcessingResult.failure(NotImplementedError())
    }

    override suspend fun runConfiguration(): ProcessingResult<List<Payment.PrintDocument>> {
        return ProcessingResult.failure(NotImplementedError())
    }

    override suspend fun runDiagnosis(
        param: String,
        eventListener: EventListener?,
    ): ProcessingResult<List<Payment.PrintDocument>> {
        return ProcessingResult.failure(NotImplementedError())
    }

    override suspend fun runEndOfDay(eventListener: EventListener?): ProcessingResult<List<Payment.PrintDocument>> {
        return ProcessingResult.failure(NotImplementedError())
    }

    override suspend fun runInitialization(eventListener: EventListener?): ProcessingResult<List<Payment.PrintDocument>> {
        return ProcessingResult.failure(NotImplementedError())
    }

    override suspend fun runMaintenance(param: String): ProcessingResult<List<Payment.PrintDocument>> {
        return ProcessingResult.failure(NotImplementedError())
    }

    override suspend fun runRepeatReceipt(eventListener: EventListener?): ProcessingResult<List<Payment.PrintDocument>> {
        return ProcessingResult.failure(NotImplementedError())
    }

    override fun start() {
    }

    override suspend fun close() {
    }

    override fun terminate() {
    }

    override suspend fun abortCurrentWorkflow(): ProcessingResult<Unit> {
        return ProcessingResult.failure(NotImplementedError(Messages.notImplemented))
    }

    /**
     * Sends the text as a ShowMessageEvent. With a null listener the message is dropped, so
     * callers need no null check.
     */
    private fun updateStatus(status: String, eventListener: EventListener?) {
        eventListener?.processEvent(Event.ShowMessageEvent(status))
    }

    /**
     * Turns an APPROVED device result into a Payment.Authorization, or throws when the device
     * reports no approved amount. The result's accountNumber field carries a multi-line summary,
     * not a bare card number. Pre-auths also get merchant and customer signature slips.
     */
    private fun buildResultFromGeniusResponse(
        invoiceNumber: String,
        posNumber: String,
        cashierNumber: String,
        refund: Boolean,
        preAuth: Boolean,
        transactionId: String,
        geniusResult: TransactionResult,
        eventListener: EventListener?,
    ): ProcessingResult<Payment.Authorization> {

        // Converts dollars to cents with java.math.BigDecimal.toBigInteger, which drops any
        // fraction beyond two decimals: 12.34 becomes 1234, and 12.345 also becomes 1234.
        val amountApproved =
            geniusResult.amountApproved?.multiply(BigDecimal.fromInt(100).toJavaBigDecimal())?.toBigInteger()

        if (amountApproved != null) {

            var amountApprovedCent = amountApproved
            // Negated for refunds and add-value, so an approved 12.34 refund settles as -1234.
            if (refund) {
                amountApprovedCent = amountApprovedCent.negate()
            }


            // The summary starts with the kind of transaction, with REFUND taking precedence over
            // PREAUTH. It then adds the account, optional EMV details, optional cashback and
            // finally the approval code. Every line ends in " \n" except the last.
            var accountNo = ""
            if (refund) {
                accountNo += "REFUND \n"
            } else if (preAuth) {
                accountNo += "PREAUTH \n"
            } else {
                accountNo += "SALE \n"
            }

            accountNo += "Account: ${geniusResult.accountNumber} \n"

            // check for emv data
            geniusResult.emv?.let { emv ->

                emv.applicationInformation?.let {
                    // The label, AID and PIN statement are each added only when present, each
                    // indented by a leading space.
                    it.applicationLabel?.let { applicationLabel -> accountNo += " App Name: $applicationLabel \n" }
                }
                emv.applicationInformation?.let {
                    it.aid?.let { aid ->
                        accountNo += " AID: $aid \n"
                    }
                }
                emv.pinStatement?.let {
                    accountNo += " PIN: $it \n"
                }
            }

            // check for additional fields
            var tipAmount: BigInteger = BigInteger.ZERO
            // Zero amounts are skipped, so a 0.00 tip leaves tipAmount at zero and a 0.00 cashback
            // adds no line. compareTo is used so that 0 and 0.00 are treated alike.
            geniusResult.additionalParameters?.let { addParams ->
                addParams.amountDetails?.let { amountDetails ->
                    amountDetails.userTip?.let {
                        if (!it.compareTo(BigDecimal.ZERO.toJavaBigDecimal()).equals(0)) {
                            // A user tip of 1.50 becomes 150 cents; unlike the settled amount, the
                            // tip is never negated.
                            tipAmount = ((it.multiply(BigDecimal.fromInt(100).toJavaBigDecimal())).toBigInteger())
                                .toKotlinBigInteger()
                        }
                    }

                    amountDetails.cashback?.let {
                        if (!it.compareTo(BigDecimal.ZERO.toJavaBigDecimal()).equals(0)) {
                            // setScale(2) prints the cashback with two decimals, so 5 appears as
                            // 5.00.
                            accountNo += " Cashback: ${it.setScale(2)} \n"
                        }
                    }
                }
                // The same signature data is also passed on in the result's signatureData below.
                if (addParams.signatureData != null) {
                    logger.info("signature captured: ${addParams.signatureData}")
                }
            }

            accountNo += "Approval: ${geniusResult.authorizationCode}"

            // create slips for the customer for pre-auths
            val printDocuments: MutableList<Payment.PrintDocument> = ArrayList()
            // The slips are built only for pre-auths. They show the approved amount, blank tip,
            // total and signature lines, and the invoice number as a barcode at the end.
            if (preAuth) {
                updateStatus("Printing pre-auth signature slips...", eventListener)
                val lines: MutableList<PrintLine> = LinkedList()
                lines.add(PrintLine("", false, false))
                lines.add(PrintLine("", false, false))
                lines.add(PrintLine("Check Number: $invoiceNumber", false, false))
                lines.add(PrintLine("Cashier Number: $cashierNumber", false, false))
                lines.add(PrintLine("Date: ${DATE_FORMAT.format(OffsetDateTime.now())}", false, false))
                lines.add(PrintLine("Card Type: ${geniusResult.paymentType}", false, false))
                lines.add(PrintLine("Card: ${geniusResult.accountNumber}", false, false))
                lines.add(PrintLine("", false, false))
                lines.add(PrintLine("", false, false))
                // The approved cents are shown as a decimal again through fromBigIntegerScaled
                // with the same -2 scale used for the request amount.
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
                lines.add(PrintLine("Receipt Nr.", false, false))
                lines.add(PrintLine("", false, false, Barcode(invoiceNumber, false, false)))
                // The merchant receipt gets its own copy of the lines, and the "(Customer Copy)"
                // line is added only after the merchant receipt has been created.
                printDocuments.add(DocumentType.MERCHANT_RECEIPT.of(lines.toList()))

                lines.add(PrintLine("(Customer Copy)", false, true))
                // The customer receipt gets the list itself, so it holds every line above plus the
                // customer-copy line.
                printDocuments.add(DocumentType.CUSTOMER_RECEIPT.of(lines))
            }

            logger.info(
                "genius transaction successful. amount=${amountApprovedCent}, refund=$refund, " +
                        "refID=${geniusResult.token}, AuthCode=${geniusResult.authorizationCode}"
            )

            // final is false for pre-auths. The settled amount is the signed cent value, and the
            // transaction type is REFUND for refunds and add-value and SALES otherwise, pre-auths
            // included.
            return ProcessingResult.success(
                Payment.Authorization(
                    accountNumber = accountNo,
                    cardCompanyId = geniusResult.paymentType,
                    cardCompanyName = geniusResult.paymentType,
                    refNumber = geniusResult.token,
                    final = !preAuth,
                    refData = invoiceNumber,
                    slipNumber = posNumber,
                    tipAmountCent = tipAmount,
                    transactionNumber = transactionId,
                    printDocuments = printDocuments,
                    settledAmountCent = amountApprovedCent.toKotlinBigInteger(),
                    signatureData = geniusResult.additionalParameters?.signatureData,
                    transactionType = if (refund) {
                        Payment.Authorization.TransactionType.REFUND
                    } else {
                        Payment.Authorization.TransactionType.SALES
                    },
                    dateTime = Clock.System.now(),
                )
            )
        }
        // Reached only when amountApproved is null, so an APPROVED status without an amount still
        // fails the sale.
        throw PaymentFailedException("No Approved Amount")
    }

    /**
     * Builds the same kind of result from a reporting-service record, used when the device call
     * threw or did not approve but the backend shows approval. Unlike the device path, it has no
     * EMV, tip, cashback or signature data. Its slips omit the card type line and the barcode, and
     * tipAmountCent is always zero.
     */
    private fun buildResultFromReportingResponse(
        invoiceNumber: String,
        posNumber: String,
        cashierNumber: String,
        refund: Boolean,
        preAuth: Boolean,
        transactionId: String,
        backendCheck: com.merchantwarehouse.schemas.genius._10.reporting.TransactionResult,
        eventListener: EventListener?,
    ): ProcessingResult<Payment.Authorization> {
        // Uses the same conversion as the device path: the total approved amount times 100 with
        // the fraction dropped, negated for refunds and add-value, so 20.00 becomes 2000 or -2000.
        val amountApprovedCent = backendCheck.totalAmountApproved
            .multiply(BigDecimal.fromInt(100).toJavaBigDecimal())
            .toBigInteger()
            .let { if (refund) it.negate() else it }

        var accountNo = ""
        if (refund) {
            accountNo += "REFUND \n"
        } else if (preAuth) {
            accountNo += "PREAUTH \n"
        } else {
            accountNo += "SALE \n"
        }

        // The account and the approval code both come from the record's single paymentDetail
        // entry.
        accountNo += "Account: ${backendCheck.paymentDetails.paymentDetail.accountNumber} \n"

        accountNo += "Approval: ${backendCheck.paymentDetails.paymentDetail.authorizationCode}"

        // create slips for the customer for pre-auths
        val printDocuments: MutableList<Payment.PrintDocument> = ArrayList()
        if (preAuth) {
            updateStatus("Printing pre-auth signature slips...", eventListener)
            val lines: MutableList<PrintLine> = LinkedList()
            lines.add(PrintLine("", false, false))
            lines.add(PrintLine("", false, false))
            lines.add(PrintLine("Check Number: $invoiceNumber", false, false))
            lines.add(PrintLine("Cashier Number: $cashierNumber", false, false))
            lines.add(PrintLine("Date: ${DATE_FORMAT.format(OffsetDateTime.now())}", false, false))
            lines.add(PrintLine("Card: ${backendCheck.paymentDetails.paymentDetail.accountNumber}", false, false))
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
            // As in the device path, the merchant copy is a snapshot taken before the
            // customer-copy line is appended.
            printDocuments.add(DocumentType.MERCHANT_RECEIPT.of(lines.toList()))

            lines.add(PrintLine("(Customer Copy)", false, true))
            printDocuments.add(DocumentType.CUSTOMER_RECEIPT.of(lines))
        }

        logger.info(
            "genius transaction successful. amount=${amountApprovedCent}, refund=$refund, " +
                    "refID=${backendCheck.paymentDetails.paymentDetail.token}, " +
                    "AuthCode=${backendCheck.paymentDetails.paymentDetail.authorizationCode}"
        )

        return ProcessingResult.success(
            Payment.Authorization(
                accountNumber = accountNo,
                cardCompanyId = backendCheck.paymentDetails.paymentDetail.paymentType.toString(),
                cardCompanyName = backendCheck.paymentDetails.paymentDetail.paymentType.toString(),
                refNumber = backendCheck.paymentDetails.paymentDetail.token,
                final = !preAuth,
                refData = invoiceNumber,
                slipNumber = posNumber,
                tipAmountCent = BigInteger.ZERO,
                transactionNumber = transactionId,
                printDocuments = printDocuments,
                settledAmountCent = amountApprovedCent.toKotlinBigInteger(),
                transactionType = if (refund) {
                    Payment.Authorization.TransactionType.REFUND
                } else {
                    Payment.Authorization.TransactionType.SALES
                },
                dateTime = Clock.System.now(),
            )
        )
    }


    companion object {

        /**
         * Month/day/year with a 24-hour time, used for the Date line on pre-auth slips.
         */
        val DATE_FORMAT = DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm:ss")

        /**
         * Case-insensitive substring test of setting within the free-text service parameter, using
         * the default locale; a null in either argument gives false. Because it is a substring
         * test, "preauth;tip" matches both "preAuth" and "tip", and any longer word that contains
         * a setting matches too.
         */
        fun hasParameter(serviceParameter: String?, setting: String?): Boolean {
            return if (serviceParameter != null && setting != null) {
                serviceParameter.lowercase(Locale.getDefault())
                    .contains(setting.lowercase(Locale.getDefault()))
            } else {
                false
            }
        }

        // keep only the last 8 characters of the invoice number
        fun trimInvoiceNummer(no: String?): String? {
            if (no == null) {
                return null
            }
            // For "ABC1234567890" (13 characters) the start index is 5 and "34567890" is returned.
            // A string of 8 or fewer characters is returned whole because the index is clamped at
            // zero.
            val startIndex = (no.length - 8).coerceAtLeast(0)
            return no.substring(startIndex)
        }

        // keep only the last 2 characters of the terminal id
        fun trimTerminalId(no: String?): String? {
            if (no == null) {
                return null
            }
            // authorizeSales passes the pos number here, so "POS007" becomes "07", and a
            // one-character number is kept as it is.
            val startIndex = (no.length - 2).coerceAtLeast(0)
            return no.substring(startIndex)
        }

    }

}
