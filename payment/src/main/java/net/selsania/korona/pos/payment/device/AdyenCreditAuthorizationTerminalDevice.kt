/*
 * Connects the point of sale to an Adyen payment terminal through the Terminal API local
 * connection, covering card sales, refunds and reversals. authorizeSales and authorizeVoid each
 * build a nexo SaleToPOIRequest: the header comes from createSaleToPOIRequest and the body from
 * the payment or reversal builder. That request is wrapped in a TerminalAPIRequest, sent through
 * the injected TerminalLocalAPI on the IO dispatcher, and the response is turned into an
 * Authorization. The terminal's receipts arrive as URL-encoded name/value text lines; they are
 * converted to PrintDocuments and attached both to successful results and to the exception thrown
 * on failure. The remaining authorize and run operations, and abortCurrentWorkflow, return a
 * failed result without contacting the terminal.
 */
package net.selsania.korona.pos.payment.device

import com.adyen.model.nexo.AmountsReq
import com.adyen.model.nexo.CharacterStyleType
import com.adyen.model.nexo.DocumentQualifierType
import com.adyen.model.nexo.MessageCategoryType
import com.adyen.model.nexo.MessageClassType
import com.adyen.model.nexo.MessageHeader
import com.adyen.model.nexo.MessageType
import com.adyen.model.nexo.OriginalPOITransaction
import com.adyen.model.nexo.OutputFormatType
import com.adyen.model.nexo.PaymentData
import com.adyen.model.nexo.PaymentReceipt
import com.adyen.model.nexo.PaymentRequest
import com.adyen.model.nexo.PaymentTransaction
import com.adyen.model.nexo.PaymentType
import com.adyen.model.nexo.ResultType
import com.adyen.model.nexo.ReversalReasonType
import com.adyen.model.nexo.ReversalRequest
import com.adyen.model.nexo.SaleData
import com.adyen.model.nexo.SaleToPOIRequest
import com.adyen.model.nexo.TransactionConditions
import com.adyen.model.nexo.TransactionIdentification
import com.adyen.model.terminal.SaleToAcquirerData
import com.adyen.model.terminal.TerminalAPIRequest
import com.adyen.service.TerminalLocalAPI
import com.ionspin.kotlin.bignum.decimal.toJavaBigDecimal
import com.ionspin.kotlin.bignum.integer.BigInteger
import java.math.BigDecimal
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale
import javax.xml.datatype.DatatypeFactory
import javax.xml.datatype.XMLGregorianCalendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.datetime.toKotlinInstant
import net.selsania.korona.pos.payment.misc.Currency
import net.selsania.korona.pos.payment.misc.EbtType
import net.selsania.korona.pos.payment.misc.EventListener
import net.selsania.korona.pos.payment.misc.Messages
import net.selsania.korona.pos.payment.misc.Payment
import net.selsania.korona.pos.payment.misc.Payment.Authorization
import net.selsania.korona.pos.payment.misc.Payment.PrintDocument
import net.selsania.korona.pos.payment.misc.ProcessingResult
import net.selsania.korona.pos.payment.misc.model.PaymentFailedException
import net.selsania.korona.pos.payment.misc.util.fromBigIntegerScaled
import net.selsania.korona.pos.payment.misc.util.toJavaOffsetDateTime
import org.slf4j.Logger

/**
 * All constructor values are read-only, so no state carries over between requests. poiId
 * identifies the terminal in every message header, and api performs the actual network exchange.
 */
class AdyenCreditAuthorizationTerminalDevice(
    val keyIdentifier: String,
    val keyPassphrase: String,
    val api: TerminalLocalAPI,
    val keyVersion: Int,
    val printerCharsPerLine: Int,
    val poiId: String
) : CreditAuthorizationTerminalDevice {

    /**
     * Uses the logger that the CreditAuthorizationTerminalDevice interface supplies by default.
     */
    override val logger: Logger
        get() = super.logger

    companion object {
        /**
         * Builds the header service ID from the current time. The pattern is the localized
         * day-of-week digit followed by hours, minutes, seconds and milliseconds, so 14:05:09.123
         * yields that digit followed by 140509123.
         */
        val SERVICE_ID_FORMAT: DateTimeFormatter = DateTimeFormatter.ofPattern("eHHmmssSSS")

        /**
         * Formats the value as an ISO offset string and parses it back as an XML lexical date, so
         * the original UTC offset is kept in the calendar. A new DatatypeFactory is obtained on
         * each call.
         */
        private fun offsetDateTimeToXMLGregorianCalendar(offsetDateTime: OffsetDateTime): XMLGregorianCalendar {
            val datatypeFactory: DatatypeFactory = DatatypeFactory.newInstance()
            val calendar = datatypeFactory.newXMLGregorianCalendar(
                DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(offsetDateTime)
            )
            return calendar
        }

        /**
         * Splits one "key=value" pair at the first "=" and URL-decodes both sides, so "+" becomes
         * a space and "%3A" becomes ":". Without an "=", or with "=" as the first character, the
         * whole text is the key and the value is "". A trailing "=" also gives "".
         */
        private fun splitQueryParameter(it: String): Map.Entry<String, String> {
            val idx = it.indexOf("=")
            val key = if (idx > 0) it.substring(0, idx) else it
            val value = if (idx > 0 && it.length > idx + 1) it.substring(idx + 1) else ""
            return java.util.Map.entry(
                URLDecoder.decode(key, StandardCharsets.UTF_8),
                URLDecoder.decode(value, StandardCharsets.UTF_8)
            )
        }

        // Parses "name=...&value=..." receipt lines; repeated keys are concatenated
        private fun splitQuery(query: String?): Map<String, String> {
            // A null or empty receipt line yields no keys, and toPrintDocument then prints an
            // empty line.
            if (query.isNullOrEmpty()) {
                return emptyMap()
            }
            // For example, "name=Total&value=12.50" gives {name=Total, value=12.50}.
            // "value=12&value=.50" gives value=12.50, because the values are joined in their order
            // of appearance with no separator.
            return query.split("&")
                .map { Companion.splitQueryParameter(it) }
                .groupBy({ it.key }, { it.value })
                .mapValues { it.value.joinToString("") }
        }
    }

    /**
     * Returns a failure carrying NotImplementedError and sends nothing to the terminal.
     */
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

    /**
     * Returns a failure carrying NotImplementedError; no adjustment request is built.
     */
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
     * Either returns a success or throws PaymentFailedException; it never returns a failed
     * ProcessingResult. A zero or negative amount is sent as a refund by
     * createTerminalAPIPaymentRequest.
     */
    override suspend fun authorizeSales(
        amountCent: BigInteger,
        cashbackAmountCent: BigInteger?,
        currency: Currency,
        invoiceNumber: String,
        posNumber: String?,
        cashierNumber: String?,
        serviceParameter: String?,
        eventListener: EventListener?
    ): ProcessingResult<Authorization> {
        try {

            // A null posNumber makes this builder throw, and the catch below rewraps that error.
            val terminalAPIPaymentRequest = createTerminalAPIPaymentRequest(
                amountCent,
                currency,
                invoiceNumber,
                posNumber,
                cashierNumber,
                serviceParameter,
            )

            logger.info("Starting Adyen sale request for invoice Number: $invoiceNumber")

            // TerminalLocalAPI.request is a blocking network call. Running it on Dispatchers.IO
            // keeps it from occupying the caller's dispatcher while the customer interacts with
            // the terminal.
            val terminalAPIResponse =
                withContext(Dispatchers.IO) {
                    api.request(terminalAPIPaymentRequest)
                }
            val saleToPOIResponse = terminalAPIResponse.saleToPOIResponse
            val paymentResponse = saleToPOIResponse.paymentResponse
            // Receipts are converted before the result is checked, so a declined payment can still
            // hand its receipts to the PaymentFailedException below.
            val printDocuments = paymentResponse.paymentReceipt.stream().map(::toPrintDocument).toList()
            val paymentResult = paymentResponse.paymentResult
            val poiData = paymentResponse.poiData
            val response = paymentResponse.response
            val saleData = paymentResponse.saleData

            // Any result other than SUCCESS is treated as failure; the error condition and
            // additional response are logged before throwing.
            if (response.result === ResultType.SUCCESS) {
                logger.info("Adyen sale request succeeded for invoice Number: $invoiceNumber")
            } else {
                logger.warn(
                    "ErrorCondition: ${response.errorCondition}" +
                            " AdditionalResponse :${response.additionalResponse}" +
                            " Result :${response.result}"
                )
                // This exception is also caught by the catch block below and wrapped into a new
                // PaymentFailedException that keeps this one as its cause.
                throw PaymentFailedException(
                    "Adyen Payment failed\n${response.errorCondition}", printDocuments
                )
            }
            // Card fields use safe calls and fall back to "" when the terminal omits payment
            // result data. The timestamp is converted from XMLGregorianCalendar through
            // GregorianCalendar and ZonedDateTime to a kotlinx Instant. settledAmountCent is the
            // requested amount, not a value read from the response.
            return ProcessingResult.success(
                Authorization(
                    accountNumber = paymentResult?.paymentInstrumentData?.cardData?.maskedPAN ?: "",
                    approvalCode = paymentResult?.paymentAcquirerData?.approvalCode ?: "",
                    cardCompanyName = paymentResult?.paymentInstrumentData?.cardData?.paymentBrand ?: "",
                    dateTime = poiData.poiTransactionID.timeStamp.toGregorianCalendar()
                        .toZonedDateTime().toOffsetDateTime().toInstant().toKotlinInstant(),
                    final = true,
                    settledAmountCent = amountCent,
                    transactionNumber = poiData.poiTransactionID.transactionID,
                    transactionType = Authorization.TransactionType.SALES,
                    printDocuments = printDocuments
                )
            )
        } catch (e: Exception) {
            // Every exception, including a NullPointerException from a missing response field, is
            // logged and rethrown as PaymentFailedException with its message, or "" if it has
            // none.
            logger.warn(e.message, e)
            throw PaymentFailedException(e.message ?: "", e)
        }
    }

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
        return ProcessingResult.failure(NotImplementedError())
    }

    /**
     * Reverses an earlier terminal transaction. Only the amount, the original transaction number
     * and time, the currency and posNumber are put into the request.
     */
    override suspend fun authorizeVoid(
        amountCent: BigInteger,
        originalTransactionNumber: String,
        currency: Currency,
        originalTransactionDateTime: kotlinx.datetime.Instant,
        posNumber: String?,
        originalApprovalCode: String?,
        originalSlipNumber: String?,
        accountNumber: String?,
        refData: String?,
        refNumber: String?,
        processData: String?,
        eventListener: EventListener?
    ): ProcessingResult<Authorization> {
        try {

            // The original instant is fixed to UTC so that the reversal timestamp has an explicit
            // offset.
            val originalTransactionDateTimeJava = originalTransactionDateTime.toJavaOffsetDateTime(ZoneOffset.UTC)

            // posNumber becomes the sale ID in the message header, so the request cannot be built
            // without it.
            if (posNumber == null) {
                throw PaymentFailedException("Adyen payment failed, because no posNumber was provided")
            }

            // The builder receives a non-null posNumber, because the null case was rejected above.
            val terminalAPIPaymentRequest =
                createTerminalAPIReversalRequest(
                    amountCent,
                    originalTransactionNumber,
                    originalTransactionDateTimeJava,
                    currency,
                    posNumber
                )

            logger.info("Starting Adyen void request for transaction Number: $originalTransactionNumber")

            // This is the same blocking call as in authorizeSales, moved to the IO dispatcher.
            val terminalAPIResponse =
                withContext(Dispatchers.IO) {
                    api.request(terminalAPIPaymentRequest)
                }
            val saleToPOIResponse = terminalAPIResponse.saleToPOIResponse
            val reversalResponse = saleToPOIResponse.reversalResponse
            val poiData = reversalResponse.poiData
            // As with sales, receipts are collected before the result check so that a failed
            // reversal still carries them.
            val printDocuments = reversalResponse.paymentReceipt.stream().map(::toPrintDocument).toList()
            val response = reversalResponse.response

            if (response.result === ResultType.SUCCESS) {
                logger.info("Adyen void request succeeded for transaction Number: $originalTransactionNumber")
            } else {
                // The message shown to the operator includes the terminal's error condition; this
                // exception is rewrapped by the catch below.
                throw PaymentFailedException("Zahlungsstorno fehlgeschlagen\n${response.errorCondition}", printDocuments)
            }

            // Card number, approval code and brand are not set here. The transaction number and
            // time come from the reversal response's POI data.
            return ProcessingResult.success(
                Authorization(
                    dateTime = poiData.poiTransactionID.timeStamp.toGregorianCalendar()
                        .toZonedDateTime().toOffsetDateTime().toInstant().toKotlinInstant(),
                    final = true,
                    settledAmountCent = amountCent,
                    transactionNumber = poiData.poiTransactionID.transactionID,
                    transactionType = Authorization.TransactionType.VOID,
                    printDocuments = printDocuments
                )
            )
        } catch (e: Exception) {
            // Same wrapping as in authorizeSales: callers only ever see PaymentFailedException
            // from this method.
            logger.warn(e.message, e)
            throw PaymentFailedException(e.message ?: "", e)
        }
    }

    /**
     * This and the following run operations return a failure with NotImplementedError and send no
     * request.
     */
    override suspend fun runEbtBalance(type: EbtType): ProcessingResult<List<Payment.PrintDocument>> {
        return ProcessingResult.failure(NotImplementedError())
    }

    override suspend fun runConfiguration(): ProcessingResult<List<Payment.PrintDocument>> {
        return ProcessingResult.failure(NotImplementedError())
    }

    override suspend fun runDiagnosis(
        param: String,
        eventListener: EventListener?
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

    /**
     * Unlike the other failures, this one carries the Messages.notImplemented text.
     */
    override suspend fun abortCurrentWorkflow(): ProcessingResult<Unit> {
        return ProcessingResult.failure(NotImplementedError(Messages.notImplemented))
    }

    /**
     * Nothing is held open between requests, so there is nothing to release.
     */
    override suspend fun close() {
    }

    /**
     * Start and terminate perform no work; each request is self-contained.
     */
    override fun start() {}
    override fun terminate() {}


    /**
     * Assembles a PAYMENT request. A positive cent amount is a sale; zero or negative is marked as
     * REFUND and sent as a non-negative amount.
     */
    private fun createTerminalAPIPaymentRequest(
        amountCent: BigInteger,
        currency: Currency,
        invoiceNumber: String,
        posNumber: String?,
        cashierNumber: String?,
        serviceParameter: String?
    ): TerminalAPIRequest {

        val type = MessageCategoryType.PAYMENT
        // The check runs before anything else is built, so no header or service ID is generated
        // for a rejected call.
        if (posNumber == null) {
            throw PaymentFailedException("Adyen payment failed, because no posNumber was provided")
        }
        val saleToPOIRequest = createSaleToPOIRequest(type, posNumber)
        val paymentRequest = PaymentRequest()

        // Data
        val saleData = SaleData()

        // Transaction
        val transactionIdentification = TransactionIdentification()

        // Amount
        var requestedAmount: BigDecimal = fromBigIntegerScaled(amountCent, -2).toJavaBigDecimal()

        // signum() < 1 covers both zero and negative amounts. For example, -1250 cents becomes
        // -12.50 and is negated to 12.50 with payment type REFUND, while 0 is sent as a refund of
        // 0.
        if (amountCent.signum() < 1) {
            val paymentData = PaymentData()
            paymentData.paymentType = PaymentType.REFUND
            paymentRequest.paymentData = paymentData
            requestedAmount = requestedAmount.negate()
        }
        // The POS invoice number is used as the sale transaction ID, with a timestamp taken at
        // build time.
        transactionIdentification.transactionID = invoiceNumber
        val time: OffsetDateTime = OffsetDateTime.now()
        transactionIdentification.timeStamp = offsetDateTimeToXMLGregorianCalendar((time))

        saleData.saleTransactionID = transactionIdentification
        val paymentTransaction = PaymentTransaction()
        val amountsReq = AmountsReq()
        amountsReq.currency = currency.currencyCode
        amountsReq.requestedAmount = requestedAmount
        paymentTransaction.amountsReq = amountsReq

        val transactionConditions = TransactionConditions()
        // The allowed brand list is modified in place, so adding to it changes
        // transactionConditions directly.
        val allowedPaymentBrands = transactionConditions.allowedPaymentBrand
        if (serviceParameter != null) {
            val parameters = serviceParameter.lowercase(Locale.getDefault())
            // The check matches "twint" anywhere in the lowercased parameter text, for example
            // "pay:TWINT".
            if (parameters.contains("twint")) {
                allowedPaymentBrands.add("twint_pos")
                // Conditions are attached only in the Twint case; otherwise the request carries no
                // brand restriction.
                paymentTransaction.transactionConditions = transactionConditions
            }
        }
        paymentRequest.saleData = saleData
        paymentRequest.paymentTransaction = paymentTransaction
        saleToPOIRequest.paymentRequest = paymentRequest

        return addSaleToPOIRequestToTerminalAPIRequest(saleToPOIRequest)
    }

    /**
     * Builds a REVERSAL request for the merchant-cancel reason. The original terminal transaction
     * is referenced by its ID and time.
     */
    private fun createTerminalAPIReversalRequest(
        amountCent: BigInteger,
        originaltransactionId: String,
        originalTransactiondateTime: OffsetDateTime,
        currency: Currency,
        posNumber: String,
    ): TerminalAPIRequest {
        val saleToPOIRequest = createSaleToPOIRequest(MessageCategoryType.REVERSAL, posNumber)
        val reversalRequest = ReversalRequest()

        val originalPOITransaction = OriginalPOITransaction()
        val originalTransactionIdentification = TransactionIdentification()
        // The original transaction time must match what the terminal recorded, which is why
        // authorizeVoid passes it through from the caller.
        originalTransactionIdentification.transactionID = originaltransactionId
        originalTransactionIdentification.timeStamp = offsetDateTimeToXMLGregorianCalendar(originalTransactiondateTime)

        originalPOITransaction.poiTransactionID = originalTransactionIdentification
        reversalRequest.originalPOITransaction = originalPOITransaction
        reversalRequest.reversalReason = ReversalReasonType.MERCHANT_CANCEL
        // The cent amount is converted to a decimal exactly as for payments, but it is not
        // negated, so the caller's sign is kept.
        reversalRequest.reversedAmount = fromBigIntegerScaled(amountCent, -2).toJavaBigDecimal()

        // create Data
        val saleData = SaleData()

        // create Transaction
        val transactionIdentification = TransactionIdentification()
        // The original transaction number is also reused as the sale transaction ID, with a new
        // timestamp taken when the request is built.
        transactionIdentification.transactionID = originaltransactionId
        val time: OffsetDateTime = OffsetDateTime.now()
        transactionIdentification.timeStamp = offsetDateTimeToXMLGregorianCalendar((time))

        //add transaction to saleData
        saleData.saleTransactionID = transactionIdentification

        // create Acquirer Data
        val saleToAcquirerData = SaleToAcquirerData()
        // For reversals, the currency goes in SaleToAcquirerData, because the request has no
        // AmountsReq.
        saleToAcquirerData.currency = currency.currencyCode

        //add AcquirerData to saleData
        saleData.saleToAcquirerData = saleToAcquirerData

        // add saleData to reversalRequest
        reversalRequest.saleData = saleData

        // add reversalRequest to saleToPOIRequest
        saleToPOIRequest.reversalRequest = reversalRequest

        return addSaleToPOIRequestToTerminalAPIRequest(saleToPOIRequest)
    }

    /**
     * Turns one terminal receipt into a PrintDocument with one line per output text. Only TEXT
     * output is parsed.
     */
    private fun toPrintDocument(paymentReceipt: PaymentReceipt): Payment.PrintDocument {

        // Non-text receipts become an empty OTHER document instead of being dropped, so the number
        // of documents matches the number of receipts.
        if (paymentReceipt.outputContent.outputFormat != OutputFormatType.TEXT) {
            return PrintDocument(emptyList(), PrintDocument.DocumentType.OTHER)
        }
        val lines = ArrayList<PrintDocument.PrintLine>()
        for (text in paymentReceipt.outputContent.outputText) {
            // Each text line holds URL-encoded "name" and "value" keys; a missing key is read as
            // "".
            val map = splitQuery(text.text)
            val name = map.getOrDefault("name", "")
            val value = map.getOrDefault("value", "")
            // A line with an empty value prints just its name, for example a heading. Otherwise it
            // prints "name: value", for example "Total: 12.50".
            val lineText = if (value.isEmpty()) name else
                "${name}: ${value}"
            // BOLD character style sets the bold flag.
            lines.add(PrintDocument.PrintLine(lineText, text.characterStyle == CharacterStyleType.BOLD, false))
        }
        // The terminal's cashier receipt maps to the merchant receipt. Any other qualifier falls
        // back to OTHER.
        return when (paymentReceipt.documentQualifier) {
            DocumentQualifierType.CASHIER_RECEIPT -> PrintDocument.DocumentType.MERCHANT_RECEIPT.of(lines)
            DocumentQualifierType.CUSTOMER_RECEIPT -> PrintDocument.DocumentType.CUSTOMER_RECEIPT.of(lines)

            else -> PrintDocument.DocumentType.OTHER.of(lines)
        }
    }

    /**
     * Creates the nexo header shared by payment and reversal requests. Each call stamps its own
     * service ID from the current time.
     */
    private fun createSaleToPOIRequest(messageCategory: MessageCategoryType, saleId: String): SaleToPOIRequest {
        val saleToPOIRequest = SaleToPOIRequest()

        // create Message Header
        val messageHeader = MessageHeader();
        // Fixed header values: a service-class request using protocol version 3.0.
        messageHeader.protocolVersion = "3.0";
        messageHeader.messageClass = MessageClassType.SERVICE;
        messageHeader.messageCategory = messageCategory;
        messageHeader.messageType = MessageType.REQUEST;
        // The sale ID is the POS number, and the POI ID is the terminal identifier given to this
        // device.
        messageHeader.saleID = saleId;
        // The service ID is derived from local time at millisecond resolution, using
        // SERVICE_ID_FORMAT.
        messageHeader.serviceID = SERVICE_ID_FORMAT.format(LocalDateTime.now())
        messageHeader.poiid = poiId;

        // add messageheader to sale to poi request
        saleToPOIRequest.messageHeader = messageHeader

        return saleToPOIRequest
    }

    /**
     * Wraps the nexo message in the TerminalAPIRequest envelope that TerminalLocalAPI.request
     * expects.
     */
    private fun addSaleToPOIRequestToTerminalAPIRequest(saleToPOIRequest: SaleToPOIRequest): TerminalAPIRequest {
        // create terminalApiRequest
        val terminalAPIRequest = TerminalAPIRequest();
        terminalAPIRequest.saleToPOIRequest = saleToPOIRequest

        return terminalAPIRequest
    }
}
