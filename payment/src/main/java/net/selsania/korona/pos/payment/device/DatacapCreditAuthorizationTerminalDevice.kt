/*
 * Drives a Datacap card terminal: each POS operation turns cent amounts, service-parameter
 * keywords and original transaction references into a TStream request carrying either a
 * transaction or an admin block, then hands it to sendTransaction. sendTransaction calls the
 * terminal client, stores the response's sequence number in lastReceivedSequenceNumber and turns
 * Declined and Error statuses into failures. Each request carries the sequence number from the
 * previous response, so calls depend on the order in which they complete. Successful RStream
 * responses are mapped back into Payment.Authorization objects or print documents, with dollar
 * strings from the response scaled back to cents.
 */
package net.selsania.korona.pos.payment.device

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import com.ionspin.kotlin.bignum.integer.BigInteger
import java.util.Locale
import java.util.UUID
import kotlin.reflect.full.memberProperties
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import net.selsania.korona.pos.payment.device.datacap.Account
import net.selsania.korona.pos.payment.device.datacap.AdjustAmount
import net.selsania.korona.pos.payment.device.datacap.AdjustTransaction
import net.selsania.korona.pos.payment.device.datacap.ConfigurationRequest
import net.selsania.korona.pos.payment.device.datacap.EBTCashAmount
import net.selsania.korona.pos.payment.device.datacap.EBTCashTransaction
import net.selsania.korona.pos.payment.device.datacap.EMVAmountPurchase
import net.selsania.korona.pos.payment.device.datacap.EMVReturnAmount
import net.selsania.korona.pos.payment.device.datacap.EMVReturnTransaction
import net.selsania.korona.pos.payment.device.datacap.EMVSaleAmount
import net.selsania.korona.pos.payment.device.datacap.EMVSaleTransaction
import net.selsania.korona.pos.payment.device.datacap.EMVVoidTransaction
import net.selsania.korona.pos.payment.device.datacap.JaxRsDatacapClient
import net.selsania.korona.pos.payment.device.datacap.PrintReceiptRequest
import net.selsania.korona.pos.payment.device.datacap.RStream
import net.selsania.korona.pos.payment.device.datacap.TStream
import net.selsania.korona.pos.payment.misc.Currency
import net.selsania.korona.pos.payment.misc.EbtType
import net.selsania.korona.pos.payment.misc.EventListener
import net.selsania.korona.pos.payment.misc.Payment
import net.selsania.korona.pos.payment.misc.ProcessingResult
import net.selsania.korona.pos.payment.misc.model.PaymentFailedException
import net.selsania.korona.pos.payment.misc.util.fromBigIntegerScaled

/**
 * Terminal device driver for integrating a Datacap Credit Terminal
 * For more information, see datacap documentation
 *
 */
class DatacapCreditAuthorizationTerminalDevice(
    val merchantId: String,
    val terminal : JaxRsDatacapClient,

    val posPackageId: String,
    ) : CreditAuthorizationTerminalDevice {

    /**
     * Sent as sequenceNo with every request and replaced by each response's sequenceNo that is not
     * null. While it still holds this initial value, sendTransaction re-sends declined requests
     * instead of failing.
     */
    private var lastReceivedSequenceNumber: String? = "0010010010"

    /**
     * Chosen in authorizeSales from service-parameter keywords; it decides which request body is
     * built.
     */
    private enum class Type {
        SALE,
        EBT_CASH,
        EBT_VOUCHER,
        EBT_FOODSTAMP
    }

    override suspend fun authorizeFinalize(
        amountCent: BigInteger,
        originalTransactionNumber: String,
        originalApprovalCode: String?,
        originalSlipNumber: String?,
        accountNumber: String?,
        currency: Currency,
        eventListener: EventListener?
    ): ProcessingResult<Payment.Authorization> {
        return ProcessingResult.failure(NotImplementedError())
    }

    /**
     * Sends a Credit AdjustByRecordNo request that points at the original sale through
     * originalSlipNumber as recordNo and the original transaction number as invoiceNo.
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
    ): ProcessingResult<Payment.Authorization> {
        // Precondition: a null originalAmountCent throws NullPointerException here, before any
        // request is built or sent.
        originalAmountCent!!
        // TODO does this work without tipAmountCent?
        var amount = AdjustAmount(convertCentsToDollarString(originalAmountCent))
        // With a zero tip only the original amount goes into the adjust amount. Otherwise the tip
        // is added as a second value, e.g. 1250 and 200 cents become 12.5 and 2 dollar values.
        if (tipAmountCent != BigInteger.ZERO) {
            amount = AdjustAmount(convertCentsToDollarString(originalAmountCent), convertCentsToDollarString(tipAmountCent))
        }
        // The adjust transaction rides in the transaction field of an otherwise default TStream.
        var datacapTransactionToSend = TStream()
        datacapTransactionToSend = datacapTransactionToSend.copy(transaction = AdjustTransaction(
            merchantID = this.merchantId,
            posPackageID = posPackageId,
            tranType = "Credit",
            tranCode = "AdjustByRecordNo",
            invoiceNo = originalTransactionNumber,
            amount = amount,
            sequenceNo = lastReceivedSequenceNumber,
            recordNo = originalSlipNumber,
            frequency = "Recurring",
            authCode = originalApprovalCode
        ) )
        // The response's authorize dollar string is scaled to cents, and a missing value counts as
        // 0. For example, "12.50" times 100 gives 1250.
        return sendTransaction(datacapTransactionToSend).mapOrError { response ->
            Payment.Authorization(
                accountNumber = response.acctNo,
                approvalCode = response.authCode,
                dateTime = Clock.System.now(),
                final = true,
                settledAmountCent = BigDecimal.parseString(response.authorize ?: "0").multiply(BigDecimal.fromInt(100)).toBigInteger(),
                slipNumber = response.recordNo,
                transactionNumber = response.invoiceNo,
                transactionType = Payment.Authorization.TransactionType.SALES,
            )
        }
    }

    /**
     * Reads flags from serviceParameter, builds a sale, return or EBT request, sends it,
     * optionally prints the receipt on the terminal, and maps the response into a SALES
     * authorization.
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
    ): ProcessingResult<Payment.Authorization> {
        // Starts as the requested amount and is negated only inside the service-parameter block
        // below, so that a refund goes out with a positive amount.
        var sanitizedAmountCent = amountCent
        var tipModeOn = false
        var printReceiptOnTerminal = false
        // Default code for a card sale; the keyword checks below can replace it.
        var tranCode = "EMVSale"
        // An empty value means no card type is sent, because the sale and return bodies turn it
        // into null.
        var cardType: String = ""
        var isRefund = false;
        var type : Type = Type.SALE
        var promptKeyed : Boolean = false;

        // signum() < 1 makes both zero and negative amounts refunds; for example, -500 cents sets
        // isRefund.
        if (amountCent.signum() < 1) {
            isRefund = true
        }
        // TODO this makes this unreadable, can we do a parser class to parse this when it is created or something?
        if (!serviceParameter.isNullOrEmpty()) {
            // Keywords are matched as substrings of the lowercased text, so they combine freely.
            // For example, "tip printonterminal credit" sets tip mode and terminal printing and
            // selects the Credit card type.
            val serviceParameterLowercase = serviceParameter.lowercase(Locale.getDefault())

            // Tip prompting and terminal printing are only switched on for non-refund amounts.
            if (serviceParameterLowercase.contains("tip") && !isRefund) {
                tipModeOn = true
            }
            if (serviceParameterLowercase.contains("printonterminal") && !isRefund) {
                printReceiptOnTerminal = true
            }
            if (serviceParameterLowercase.contains("prompt_key") || serviceParameterLowercase.contains("promptkey")) {
                // assume that card data was entered via keypad and not swiped
                promptKeyed = true
            }
            if (serviceParameterLowercase.contains("debit")) {
                cardType = "Debit"
            }
            // This check runs after the debit check, so Credit wins when both words appear.
            if (serviceParameterLowercase.contains("credit")) {
                cardType = "Credit"
            }
            // EBT keywords are tested in the order cash, food, voucher, and the first match
            // decides the type. Its card type overrides any Debit or Credit picked above.
            if (serviceParameterLowercase.contains("ebt_cash") || serviceParameterLowercase.contains("ebtcash")) {
                type = Type.EBT_CASH
                cardType = "Cash"
            } else if (serviceParameterLowercase.contains("ebtfood") || serviceParameterLowercase.contains("ebt_food") || serviceParameterLowercase.contains("ebt_foodstamp") || serviceParameterLowercase.contains("ebtfoodstamp")) {
                type = Type.EBT_FOODSTAMP
                cardType = "Foodstamp"
            } else if (serviceParameterLowercase.contains("ebt_voucher") || serviceParameterLowercase.contains("ebtvoucher")) {
                type = Type.EBT_VOUCHER
                cardType = "Foodstamp"
                tranCode = "EMVVoucher"
            }
            // This runs after classification, so any refund with a service parameter gets the
            // EMVReturn code, whichever type was chosen.
            if (isRefund) {
                tranCode = "EMVReturn"
                // refunds come in as negative amounts; the return is sent with the positive amount
                sanitizedAmountCent = amountCent.negate()
            }
        }

        // Empty envelope; exactly one branch of the when below fills its transaction field.
        var datacapTransactionToSend = TStream()

        when(type) {
            Type.SALE -> {
                if (!isRefund) {
                    // Tip mode adds gratuity "Prompt" to the sale amount.
                    var amount = EMVSaleAmount(convertCentsToDollarString(sanitizedAmountCent))
                    if (tipModeOn) {
                        amount = EMVSaleAmount(convertCentsToDollarString(sanitizedAmountCent), gratuity = "Prompt")
                    }

                    // The invoice number doubles as refNo. promptKeyed adds an Account whose
                    // acctNo is "Prompt"; otherwise no account is sent.
                    datacapTransactionToSend = datacapTransactionToSend.copy(
                        transaction = EMVSaleTransaction(
                            merchantID = merchantId,
                            posPackageID = posPackageId,
                            tranCode = tranCode,
                            cardType = if (cardType.isEmpty()) null else cardType,
                            sequenceNo = lastReceivedSequenceNumber,
                            account = if(promptKeyed) Account(acctNo = "Prompt") else null,
                            invoiceNo = invoiceNumber,
                            refNo = invoiceNumber,
                            amount = amount,
                            partialAuth = "Allow",
                            recordNo = "RecordNumberRequested",
                        )
                    )
                } else {
                    // The return body carries no gratuity and no partialAuth field.
                    val amount = EMVReturnAmount(convertCentsToDollarString(sanitizedAmountCent))

                    datacapTransactionToSend = datacapTransactionToSend.copy(
                        transaction = EMVReturnTransaction(
                            merchantId = merchantId,
                            posPackageID = posPackageId,
                            tranCode = tranCode,
                            cardType = if (cardType.isEmpty()) null else cardType,
                            sequenceNo = lastReceivedSequenceNumber,
                            account = if(promptKeyed) Account(acctNo = "Prompt") else null,
                            invoiceNo = invoiceNumber,
                            refNo = invoiceNumber,
                            amount = amount,
                            recordNo = "RecordNumberRequested",
                        )
                    )
                }
            }
            Type.EBT_FOODSTAMP -> {
                // Uses amountCent as passed rather than sanitizedAmountCent. The body reuses
                // EBTCashTransaction with an EMVAmountPurchase and no cardType argument.
                val amount = EMVAmountPurchase(convertCentsToDollarString(amountCent))

                datacapTransactionToSend = datacapTransactionToSend.copy(
                    transaction = EBTCashTransaction(
                        merchantId = merchantId,
                        posPackageId = posPackageId,
                        tranType = "EBT",
                        tranCode = tranCode,
                        invoiceNo = invoiceNumber,
                        refNo = invoiceNumber,
                        amount = amount,
                        sequenceNo = lastReceivedSequenceNumber,
                        account = if(promptKeyed) Account(acctNo = "Prompt") else null,
                    )
                )
            }
            Type.EBT_CASH -> {
                // EBT cash sends cashback "Prompt" together with the amount and the Cash card type
                // set above.
                var amount = EBTCashAmount(convertCentsToDollarString(amountCent), cashback = "Prompt")

                datacapTransactionToSend = datacapTransactionToSend.copy(
                    transaction = EBTCashTransaction(
                        merchantId = merchantId,
                        posPackageId = posPackageId,
                        tranType = "EBT",
                        cardType = cardType,
                        tranCode = tranCode,
                        invoiceNo = invoiceNumber,
                        refNo = invoiceNumber,
                        amount = amount,
                        sequenceNo = lastReceivedSequenceNumber,
                        account = if(promptKeyed) Account(acctNo = "Prompt") else null,
                    )
                )
            }
            Type.EBT_VOUCHER -> {
                return ProcessingResult.failure(PaymentFailedException("not implemented yet"));
            }
        }

        // The optional terminal print runs inside the success mapping, before the authorization
        // object is built.
        return sendTransaction(datacapTransactionToSend).mapOrError { response ->
            if(printReceiptOnTerminal) {
                // This print goes through sendTransaction as well, so it updates
                // lastReceivedSequenceNumber. Its result is discarded, so a failed print does not
                // change the sale result.
                sendPrinterRequestToTerminal(response)
            }
            // Dollar string to cents, e.g. "25.00" becomes 2500, with a missing value treated as
            // 0.
            var approvedAmount = BigDecimal.parseString(response.authorize ?: "0").multiply(BigDecimal.fromInt(100)).toBigInteger()
            // fix sign of amount after result conversion to be consistent with requested amount
            if (isRefund) {
                // A refund then reports -2500, matching the sign of the requested amount.
                approvedAmount = approvedAmount.negate()
            }

            // refData, refNumber and processData are kept from the response because authorizeVoid
            // sends them back as acqRefData, refNo and processData.
            Payment.Authorization(
                accountNumber = response.acctNo,
                approvalCode = response.authCode,
                dateTime = Clock.System.now(),
                final = true,
                settledAmountCent = approvedAmount,
                tipAmountCent = response.gratuity?.let { BigDecimal.parseString(it).multiply(BigDecimal.fromInt(100)).toBigInteger() } ?: BigInteger.ZERO,
                transactionNumber = response.invoiceNo,
                transactionType = Payment.Authorization.TransactionType.SALES,
                refData = response.acqRefData,
                refNumber = response.refNo,
                processData = response.processData,
            )
        }
    }

    /**
     * Builds the same AdjustByRecordNo request as authorizeAdjustment, but it always includes the
     * tip and also sets refNo to the original transaction number.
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
    ): ProcessingResult<Payment.Authorization> {
        // Throws NullPointerException when originalAmountCent is null, before anything is sent.
        originalAmountCent!!
        // Unlike authorizeAdjustment, the tip is included even when it is zero.
        val amount = AdjustAmount(convertCentsToDollarString(originalAmountCent), convertCentsToDollarString(tipAmountCent))

        var datacapTransactionToSend = TStream(
            transaction = AdjustTransaction(
                merchantID = this.merchantId,
                posPackageID = posPackageId,
                tranType = "Credit",
                tranCode = "AdjustByRecordNo",
                invoiceNo = originalTransactionNumber,
                refNo = originalTransactionNumber,
                amount = amount,
                sequenceNo = lastReceivedSequenceNumber,
                recordNo = originalSlipNumber,
                frequency = "Recurring",
                authCode = originalApprovalCode
            )
        )
        // Settled cents come from the response's authorize dollar string, with 0 when it is
        // absent.
        return sendTransaction(datacapTransactionToSend).mapOrError { response ->
            Payment.Authorization(
                accountNumber = response.acctNo,
                dateTime = Clock.System.now(),
                final = true,
                settledAmountCent = BigDecimal.parseString(response.authorize ?: "0").multiply(BigDecimal.fromInt(100)).toBigInteger(),
                slipNumber = response.recordNo,
                transactionNumber = response.invoiceNo,
                transactionType = Payment.Authorization.TransactionType.SALES,
            )
        }
    }

    /**
     * Voids an earlier sale or return using the references that authorizeSales stored from the
     * original response: refNumber, refData and processData.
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
    ): ProcessingResult<Payment.Authorization> {
        var datacapTransactionToSend = TStream()
        // Both branches below replace this value with a version that adds tranCode and amount.
        var transaction = EMVVoidTransaction(
            merchantID = this.merchantId,
            posPackageID = posPackageId,
            tranType = "Credit",
            refNo = refNumber,
            invoiceNo = originalTransactionNumber,
            authCode = originalApprovalCode,
            sequenceNo = lastReceivedSequenceNumber,
            recordNo = originalSlipNumber,
            frequency = "Recurring",
            acqRefData = refData,
            processData = processData,
        )

        // A zero or positive amount sends VoidSaleByRecordNo. A negative amount sends
        // VoidReturnByRecordNo with the amount made positive, e.g. -500 cents goes out as
        // VoidReturnByRecordNo with 5 dollars.
        if (amountCent.signum() >=0) {
            val amount = EMVAmountPurchase(convertCentsToDollarString(amountCent))
            transaction = EMVVoidTransaction(
            merchantID = this.merchantId,
            posPackageID = posPackageId,
            tranType = "Credit",
            tranCode = "VoidSaleByRecordNo",
            refNo = refNumber,
            invoiceNo = originalTransactionNumber,
            amount = amount,
            authCode = originalApprovalCode,
            sequenceNo = lastReceivedSequenceNumber,
            recordNo = originalSlipNumber,
            frequency = "Recurring",
            acqRefData = refData,
            processData = processData,
            )
        } else {
            val amount = EMVAmountPurchase(convertCentsToDollarString(amountCent.negate()))
            transaction = EMVVoidTransaction(
            merchantID = this.merchantId,
            posPackageID = posPackageId,
            tranType = "Credit",
            tranCode = "VoidReturnByRecordNo",
            refNo = refNumber,
            invoiceNo = originalTransactionNumber,
            amount = amount,
            authCode = originalApprovalCode,
            sequenceNo = lastReceivedSequenceNumber,
            recordNo = originalSlipNumber,
            frequency = "Recurring",
            acqRefData = refData,
            processData = processData,
                )
        }

        datacapTransactionToSend = datacapTransactionToSend.copy(
            transaction = transaction
        )

        // The result is a VOID authorization whose settled cents come from the authorize field.
        return sendTransaction(datacapTransactionToSend).mapOrError { response ->
            Payment.Authorization(
                approvalCode = response.authCode,
                dateTime = Clock.System.now(),
                final = true,
                settledAmountCent = BigDecimal.parseString(response.authorize ?: "0").multiply(BigDecimal.fromInt(100)).toBigInteger(),
                transactionNumber = response.invoiceNo,
                transactionType = Payment.Authorization.TransactionType.VOID,
                )
        }
    }

    /**
     * Runs an EMVBalance inquiry with a zero amount for the chosen EBT card type and returns one
     * print document built from the response's receipt lines.
     */
    override suspend fun runEbtBalance(type: EbtType): ProcessingResult<List<Payment.PrintDocument>> {
        var datacapTransactionToSend = TStream()
        val amount = EMVAmountPurchase("0")
        // A random UUID without its four hyphens gives a 32-character value used as both invoice
        // and reference number, since a balance inquiry has no sale invoice.
        val transactionId = UUID.randomUUID().toString().replace("-", "")

        datacapTransactionToSend = datacapTransactionToSend.copy(
            transaction = EBTCashTransaction(
                merchantId = merchantId,
                posPackageId = posPackageId,
                tranType = "EBT",
                cardType = when(type) {
                    // The when is used as an expression, so a new EbtType constant will not
                    // compile until it gets a card type here.
                    EbtType.CASH -> "Cash"
                    EbtType.FOODSTAMP -> "Foodstamp"
                },
                tranCode = "EMVBalance",
                invoiceNo = transactionId,
                refNo = transactionId,
                amount = amount,
                sequenceNo = lastReceivedSequenceNumber,
            )
        )

        return sendTransaction(datacapTransactionToSend).mapOrError { response ->
            listOf(getPrintLines(response))
        }
    }

    /**
     * Sends an EMVParamDownload admin request and reports the terminal's text response, or a fixed
     * success text when it is absent, as a single print document.
     */
    override suspend fun runConfiguration(): ProcessingResult<List<Payment.PrintDocument>> {
        var datacapTransactionToSend = TStream()

        datacapTransactionToSend =  datacapTransactionToSend.copy(
            admin = ConfigurationRequest(
                merchantID = merchantId,
                posPackageID = posPackageId,
                tranCode = "EMVParamDownload",
                sequenceNo = lastReceivedSequenceNumber,
            )
        )
        return sendTransaction(datacapTransactionToSend).mapOrError { response ->
            return@mapOrError listOf(
                Payment.PrintDocument(
                    lines = listOf(
                        Payment.PrintDocument.PrintLine(
                            response.textResponse ?: "Param Download successful",
                            false,
                            false,
                        )
                    ),
                    documentType = Payment.PrintDocument.DocumentType.OTHER
                )
            )
        }
    }

    override fun start() {
        TODO("Not yet implemented")
    }

    override fun terminate() {
        TODO("Not yet implemented")
    }

    override suspend fun abortCurrentWorkflow(): ProcessingResult<Unit> {
        TODO("Not yet implemented")
    }

    /**
     * Converts cents to a dollar string through fromBigIntegerScaled with exponent -2.
     * toPlainString keeps the result as plain digits without exponent notation.
     */
    private fun convertCentsToDollarString(amountCent: BigInteger): String {
        val amountBigDec = fromBigIntegerScaled(amountCent, -2)
        return amountBigDec.toPlainString()
    }

    // collects the receipt lines line1..line37 of the response via reflection
    private fun getPrintLines(response: RStream) : Payment.PrintDocument {
        // Looks up properties named line1 to line37 on the response's runtime class by name.
        // Missing properties and null or non-String values are skipped, so the remaining lines
        // keep their order with gaps closed.
        val printLines = response.run {
            (1..37).map {
                // Each lookup scans the class's full property list; this happens 37 times per
                // call.
                this::class.memberProperties.firstOrNull { p -> p.name == "line$it" }?.call(this) as? String }
                .mapNotNull { line -> line?.let { Payment.PrintDocument.PrintLine(line, false, false) } }
                .toList()
        }
        return Payment.PrintDocument(printLines, documentType = Payment.PrintDocument.DocumentType.OTHER);
    }

    /**
     * Calls the terminal synchronously and keeps the sequence-number state. Only the exact
     * statuses "Declined" and "Error" become failures.
     */
    private fun sendTransaction(requestToSend: TStream): ProcessingResult<RStream> {
        // while the initial sequence number is still in use, a declined transaction is sent again
        if (lastReceivedSequenceNumber == "0010010010") {
            // The response's sequence number is stored before its status is checked, so a declined
            // or failed request still advances the state.
            val response = terminal.runTransaction(requestToSend)
            if(response.sequenceNo != null) {
                lastReceivedSequenceNumber = response.sequenceNo
            }

            if (response.cmdStatus == "Declined") {
                // In the initial state a decline re-sends the same request recursively. If that
                // response carried a new sequenceNo, the next attempt takes the normal path, where
                // a further decline becomes a failure.
                return this.sendTransaction(requestToSend);
            }

            // Logs the dsixReturnCode and returns a failure that carries the terminal's text
            // response.
            if (response.cmdStatus == "Error") {
                logger.error("Datacap Transaction failed with error code: {}", response.dsixReturnCode)
                return ProcessingResult.failure(PaymentFailedException("The Datacap Transaction was not completed: ${response.textResponse}"))
            }
            // Any other status, including a null one, counts as success.
            return ProcessingResult.success(response);
        }

        // Normal path once a sequence number has been received: it stores the new number and fails
        // on a decline or an error without retrying.
        val response = terminal.runTransaction(requestToSend)
        if(response.sequenceNo != null) {
            lastReceivedSequenceNumber = response.sequenceNo;
        }
        if (response.cmdStatus == "Declined") {
            return ProcessingResult.failure(PaymentFailedException("The Datacap Transaction was declined by the Datacap payment processor"))
        }
        if (response.cmdStatus == "Error") {
            logger.error("Datacap Transaction failed with error code: {}", response.dsixReturnCode)
            return ProcessingResult.failure(PaymentFailedException("The Datacap Transaction was not completed: ${response.textResponse}"))
        }

        // As in the initial path, any status other than Declined or Error is returned as success.
        return ProcessingResult.success(response);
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

    override suspend fun close() {
    }

    /**
     * print the last response on terminal if service param printonterminal is set
     */
    private fun sendPrinterRequestToTerminal(originalAuthorizationResponse: RStream) {
        var datacapTransactionToSend = TStream();
         datacapTransactionToSend = datacapTransactionToSend.copy(
             admin = PrintReceiptRequest(
                 merchantId = merchantId,
                 posPackageId = posPackageId,
                 cmdName = "PrintReceipt",
                 sequenceNo = lastReceivedSequenceNumber.toString(),
                     line1 = originalAuthorizationResponse.line1,
                     line2 = originalAuthorizationResponse.line2,
                     line3 = originalAuthorizationResponse.line3,
                     line4 = originalAuthorizationResponse.line4,
                     line5 = originalAuthorizationResponse.line5,
                     line6 = originalAuthorizationResponse.line6,
                     line7 = originalAuthorizationResponse.line7,
                     line8 = originalAuthorizationResponse.line8,
                     line9 = originalAuthorizationResponse.line9,
                     line10 = originalAuthorizationResponse.line10,
                     line11 = originalAuthorizationResponse.line11,
                     line12 = originalAuthorizationResponse.line12,
                     line13 = originalAuthorizationResponse.line13,
                     line14 = originalAuthorizationResponse.line14,
                     line15 = originalAuthorizationResponse.line15,
                     line16 = originalAuthorizationResponse.line16,
                     line17 = originalAuthorizationResponse.line17,
                     line18 = originalAuthorizationResponse.line18,
                     line19 = originalAuthorizationResponse.line19,
                     line20 = originalAuthorizationResponse.line20,
                     line21 = originalAuthorizationResponse.line21,
                     line22 = originalAuthorizationResponse.line22,
                     line23 = originalAuthorizationResponse.line23,
                     line24 = originalAuthorizationResponse.line24,
                     line25 = originalAuthorizationResponse.line25,
                     line26 = originalAuthorizationResponse.line26,
                     line27 = originalAuthorizationResponse.line27,
                     line28 = originalAuthorizationResponse.line28,
                     line29 = originalAuthorizationResponse.line29,
                     line30 = originalAuthorizationResponse.line30,
                     line31 = originalAuthorizationResponse.line31,
                     line32 = originalAuthorizationResponse.line32,
                     line33 = originalAuthorizationResponse.line33,
                     line34 = originalAuthorizationResponse.line34,
                     line35 = originalAuthorizationResponse.line35,
                     line36 = originalAuthorizationResponse.line36,
                     line37 = originalAuthorizationResponse.line37,
             )
         )

        // todo how do we decline listen for "True/False" on the response without stamping out the last receivedSequenceNumber
        sendTransaction(datacapTransactionToSend);
    }
}
