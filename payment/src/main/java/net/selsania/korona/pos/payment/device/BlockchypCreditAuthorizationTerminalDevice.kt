/*
 * Wraps a BlockChyp terminal client as a credit authorization device. Each operation builds a
 * request, calls the client and maps the reply into a Payment.Authorization or a list of print
 * documents. Every request gets the same test flag and timeout from the constructor.
 * authorizeSales reads keywords in the service parameter to choose tip prompting, surcharge, card
 * type and whether a tip slip is printed. When a charge or refund call throws, it asks the
 * terminal to reverse the invoice before it continues. Several lifecycle and maintenance
 * operations only return a NotImplementedError failure.
 */
package net.selsania.korona.pos.payment.device

import com.blockchyp.client.BlockChypClient
import com.blockchyp.client.dto.AuthorizationRequest
import com.blockchyp.client.dto.AuthorizationResponse
import com.blockchyp.client.dto.BalanceRequest
import com.blockchyp.client.dto.CaptureRequest
import com.blockchyp.client.dto.CardType
import com.blockchyp.client.dto.RefundRequest
import com.blockchyp.client.dto.SignatureFormat
import com.blockchyp.client.dto.VoidRequest
import com.ionspin.kotlin.bignum.decimal.BigDecimal
import com.ionspin.kotlin.bignum.integer.BigInteger

import java.net.NoRouteToHostException
import java.net.SocketTimeoutException
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter

import kotlin.time.DurationUnit
import kotlin.time.toDuration

import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

import net.selsania.korona.pos.payment.misc.Currency
import net.selsania.korona.pos.payment.misc.EbtType
import net.selsania.korona.pos.payment.misc.EventListener
import net.selsania.korona.pos.payment.misc.Messages
import net.selsania.korona.pos.payment.misc.Payment
import net.selsania.korona.pos.payment.misc.ProcessingResult
import net.selsania.korona.pos.payment.misc.model.PaymentFailedException
import net.selsania.korona.pos.payment.misc.util.fromBigIntegerScaled

/**
 * The constructor values are shared by every call: test and timeoutMillis go into each request,
 * terminalName tags the results, and captureSignature decides whether sales and refunds turn
 * signatures off or ask for PNG.
 */
class BlockchypCreditAuthorizationTerminalDevice(
    val test: Boolean,
    val terminal: BlockChypClient,
    val terminalName: String,
    val captureSignature: Boolean,
    val useLineItemDisplay: Boolean,
    val timeoutMillis: Long
): CreditAuthorizationTerminalDevice {

    /**
     * Captures an earlier authorization for the given amount and returns a final SALES
     * authorization whose settled amount is the amount passed in. Client failures and declines are
     * thrown as PaymentFailedException rather than returned as failure results, so callers must
     * handle both.
     */
    override suspend fun authorizeFinalize(
        amountCent: BigInteger,
        originalTransactionNumber: String,
        originalApprovalCode: String?,
        originalSlipNumber: String?,
        accountNumber: String?,
        currency: Currency,
        eventListener: EventListener?
    ): ProcessingResult<Payment.Authorization> {
        // The capture request names the original transaction by its id, so originalApprovalCode,
        // accountNumber and currency are not sent.
        val preAuthRequest = CaptureRequest()
        preAuthRequest.test = test
        preAuthRequest.transactionId = originalTransactionNumber
        preAuthRequest.timeout = timeoutMillis.toInt()
        // The cent value is scaled with exponent -2 and sent as a string, so the terminal gets a
        // decimal amount and not cents.
        preAuthRequest.amount = fromBigIntegerScaled(amountCent, -2).toString()

        // Any client exception is rethrown as a PaymentFailedException, with separate messages for
        // a timeout and for an unreachable host.
        val response = try {
            terminal.capture(preAuthRequest)
        } catch (e: Exception) {
            throw when (e) {
                is SocketTimeoutException -> {
                    PaymentFailedException(
                        "The finalizing request timed out on the device. Please try again. Set timeout is: ${timeoutMillis.toDuration(DurationUnit.SECONDS)} seconds."
                    )
                }

                is NoRouteToHostException -> {
                    PaymentFailedException("Network communication error, please restart both your credit card terminal and your POS and try again and make sure you are connected to your terminal. If the issue persists, please restart your router.")
                }

                else -> {
                    PaymentFailedException("Finalizing the transaction failed. Failure Message from device: ${e.message}")
                }
            }
        }

        // Only an approved reply builds a result; the timestamp comes from the POS clock when the
        // reply arrives, not from the terminal.
        if(response.isApproved) {
            logger.info("The finalization for the receipt $originalSlipNumber was approved")
            return ProcessingResult.success(
                Payment.Authorization(
                    transactionNumber = response.transactionId,
                    refNumber = response.transactionRef,
                    approvalCode = response.authCode,
                    dateTime = Clock.System.now(),
                    final = true,
                    settledAmountCent = amountCent,
                    accountNumber = response.maskedPan,
                    terminalId = terminalName,
                    transactionType = Payment.Authorization.TransactionType.SALES
                )
            )
        } else {
            // A decline is thrown with the terminal's description in the message.
            throw PaymentFailedException(
                """
                The finalization was not approved:
                ${response.responseDescription}
                """.trimIndent()
            )
        }
    }

    /**
     * Captures the original transaction again with a new total and a tip derived from it.
     * tipAmountCent is used as the new total amount, and the tip is the part above
     * originalAmountCent.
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
        // Built the same way as the finalize request, except that a tip amount is also set.
        val adjustRequest = CaptureRequest()
        adjustRequest.test = test
        adjustRequest.transactionId = originalTransactionNumber
        adjustRequest.timeout = timeoutMillis.toInt()
        // The whole tipAmountCent is sent as the capture amount, and the same value becomes
        // settledAmountCent in the result.
        adjustRequest.amount = fromBigIntegerScaled(tipAmountCent, -2).toString()
        // With no original amount the base is zero, so the whole new total counts as tip.
        val originalAmountCentOrZero = originalAmountCent ?: BigInteger.ZERO
        // Example: new total 1200, original 1000 gives 200 cents of tip; with a null original it
        // gives 1200.
        val maybeTipAmountCent = tipAmountCent.subtract(originalAmountCentOrZero)
        // A negative or zero difference is clamped to zero, so a lower total never sends a
        // negative tip. Example: 900 against 1000 gives 0.
        val adjustmentTipAmountCent =  if (maybeTipAmountCent.signum() > 0){
            maybeTipAmountCent
        } else {
            BigInteger.ZERO
        }
        // The clamped tip is scaled like the amount and sent as the tip field.
        adjustRequest.tipAmount = fromBigIntegerScaled(adjustmentTipAmountCent, -2).toString()

        val response = try {
            terminal.capture(adjustRequest)
        } catch (e: Exception) {
            throw when (e) {
                is SocketTimeoutException -> {
                    PaymentFailedException(
                        "The adjusting request timed out on the device. Please try again. Set timeout is: ${timeoutMillis.toDuration(DurationUnit.SECONDS)} seconds."
                    )
                }

                is NoRouteToHostException -> {
                    PaymentFailedException("Network communication error, please restart both your credit card terminal and your POS and try again and make sure you are connected to your terminal. If the issue persists, please restart your router.")
                }

                else -> {
                    PaymentFailedException("Adjusting the transaction failed. Failure Message from device: ${e.message}")
                }
            }
        }

        // On approval the result carries the full total as the settled amount and the clamped
        // difference as the tip.
        if(response.isApproved) {
            logger.info("The adjustment for the receipt $originalSlipNumber was approved")
            return ProcessingResult.success(
                Payment.Authorization(
                    transactionNumber = response.transactionId,
                    refNumber = response.transactionRef,
                    approvalCode = response.authCode,
                    dateTime = Clock.System.now(),
                    final = true,
                    settledAmountCent = tipAmountCent,
                    accountNumber = response.maskedPan,
                    terminalId = terminalName,
                    tipAmountCent = adjustmentTipAmountCent,
                    transactionType = Payment.Authorization.TransactionType.SALES

                )
            )
        } else {
            throw PaymentFailedException(
                """
                The adjustment was not approved:
                ${response.responseDescription}
                """.trimIndent()
            )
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
    ): ProcessingResult<Payment.Authorization> {
        // Tips are handled only through authorizeAdjustment or the tip prompt in authorizeSales,
        // so this always returns a failure.
        return ProcessingResult.failure(NotImplementedError())
    }

    /**
     * Runs a sale, or a refund when amountCent is negative, on the terminal. It returns a
     * non-final authorization with the amount, tip and surcharge the terminal reports, plus an
     * optional signature and tip slips.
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
        // These flags and the card type are set only by keywords in serviceParameter; with a null
        // or empty parameter the sale is a plain CREDIT charge with no tip prompt and no
        // surcharge.
        var printTipMode = false
        var tipModeOn = false
        var surchargeModeOn = false
        var paymentType = CardType.CREDIT
        var transactionIsRefund = false

        if (!serviceParameter.isNullOrEmpty()) {
            // Matching is case-insensitive and looks for substrings, so keywords can appear
            // anywhere in the parameter.
            val lowercaseServiceParameter = serviceParameter.lowercase()

            if (lowercaseServiceParameter.contains("printtip")) {
                printTipMode = true
            }
            // Because "printtip" contains "tip", asking for the printed tip slip also turns on the
            // tip prompt on the terminal.
            if (lowercaseServiceParameter.contains("tip")) {
                tipModeOn = true
            }
            if (lowercaseServiceParameter.contains("surcharge")) {
                surchargeModeOn = true
            }
            // The EBT check runs after the debit check, so a parameter containing both "debit" and
            // "ebtcash" ends up as EBT.
            if (lowercaseServiceParameter.contains("debit")) {
                paymentType = CardType.DEBIT
            }
            if (lowercaseServiceParameter.contains("ebtcash") || lowercaseServiceParameter.contains("ebt_cash")) {
                paymentType = CardType.EBT
            }
        }

        // The empty response is kept when the client call throws and the reversal does not report
        // a failure, so the checks below then read this default object.
        var response = AuthorizationResponse()
        var printTipResponse = emptyList<Payment.PrintDocument>()

        // Only the sign picks the branch: a negative amount becomes a refund and zero goes through
        // as a charge.
        if (amountCent.signum() < 0) transactionIsRefund = true

        if (!transactionIsRefund) {
            val payRequest = AuthorizationRequest()

            payRequest.test = test
            payRequest.terminalName = terminalName
            // toPlainString keeps the decimal string out of exponent notation.
            payRequest.amount = fromBigIntegerScaled(amountCent, -2).toPlainString()
            payRequest.transactionRef = invoiceNumber
            payRequest.promptForTip = tipModeOn
            payRequest.cardType = paymentType
            payRequest.timeout = timeoutMillis.toInt()

            // Surcharge mode sets both the surcharge and the cashDiscount flags on the request.
            if (surchargeModeOn) {
                payRequest.surcharge = true
                payRequest.cashDiscount = true
            }

            if (!captureSignature) {
                payRequest.disableSignature = true
            } else {
                payRequest.sigFormat = SignatureFormat.PNG
            }

            // A failed charge first tries to reverse the invoice reference; the sale fails here
            // only if that reversal fails.
            try {
                response = terminal.charge(payRequest)
            } catch (e: Exception) {
                reverseTransaction(e, invoiceNumber).onFailure {
                    return ProcessingResult.failure(PaymentFailedException(it))
                }
            }

            // A reply that is not successful fails with the terminal's own description; a
            // successful but declined reply fails with a fixed message.
            if (!response.isSuccess) {
                return ProcessingResult.failure(PaymentFailedException(response.responseDescription))
            }
            else if (!response.isApproved) {
                return ProcessingResult.failure(PaymentFailedException("Payment wasn't approved"))
            }
            else {
                logger.info("Payment approved")
                // The tip slip uses the authorized amount from the terminal, which may differ from
                // the amount requested.
                if (printTipMode) {
                    printTipResponse = printTip(
                        response.transactionRef,
                        paymentType.toString(),
                        response.maskedPan,
                        BigDecimal.parseString(response.authorizedAmount),
                        false,
                        cashierNumber
                    )
                }
            }
        } else {
            // Refunds are sent as free-standing refunds with no link to an original transaction,
            // so invoiceNumber only serves the reversal on failure.
            val returnRequest = RefundRequest()

            returnRequest.test = test
            returnRequest.terminalName = terminalName
            // The refund amount is sent as a positive value. Example: -500 cents becomes 500
            // before it is scaled.
            returnRequest.amount = fromBigIntegerScaled(amountCent.negate(), -2).toPlainString()
            returnRequest.timeout = timeoutMillis.toInt()

            if (!captureSignature) {
                returnRequest.disableSignature = true
            } else {
                returnRequest.sigFormat = SignatureFormat.PNG
            }

            // Failures are handled as for a charge: reversal first, and the sale fails only if
            // that reversal fails.
            try {
                response = terminal.refund(returnRequest)
            } catch (e: Exception) {
                reverseTransaction(e, invoiceNumber).onFailure {
                    return ProcessingResult.failure(PaymentFailedException(it))
                }
            }

            if (!response.isSuccess) {
                return ProcessingResult.failure(PaymentFailedException(response.responseDescription))
            } else if (!response.isApproved) {
                return ProcessingResult.failure(PaymentFailedException("Refund was not approved"))
            } else {
                logger.info("Payment approved")
                if (printTipMode) {
                    printTipResponse = printTip(
                        response.transactionRef,
                        paymentType.toString(),
                        response.maskedPan,
                        BigDecimal.parseString(response.authorizedAmount),
                        true,
                        cashierNumber
                    )
                }
            }
        }

        // The terminal always reports positive amounts, so a refund gets its sign back here, and
        // the settled amount follows the refund's negative sign.
        var amount = if (transactionIsRefund) BigDecimal.parseString(response.authorizedAmount).negate() else BigDecimal.parseString(response.authorizedAmount)
        // The tip string is turned into cents by moving the decimal point two places. Example:
        // "1.50" becomes 150, or -150 for a refund.
        var tipAmount = BigInteger.ZERO.add(if (transactionIsRefund) BigDecimal.parseString(response.tipAmount).moveDecimalPoint(2).toBigInteger().negate() else BigDecimal.parseString(response.tipAmount).moveDecimalPoint(2).toBigInteger())

        // A surcharge reported by the terminal is added to the amount and the tip, except for debit payments
        if (surchargeModeOn && response.receiptSuggestions.surcharge != null && amount.compareTo(BigDecimal.fromBigInteger(amountCent).moveDecimalPoint(-2)) == 0 && response.paymentType != "DEBIT") {
            // The surcharge is added to the amount only when the authorized amount equals the
            // requested one. Example: request 1000 cents, authorized "10.00", surcharge "0.30"
            // gives 10.30.
            amount = amount.add(BigDecimal.parseString(response.receiptSuggestions.surcharge))
        }
        // Unlike the amount, the surcharge goes into the tip cents without the equality check.
        // Example: "0.30" adds 30 to tipAmount.
        if (surchargeModeOn && response.receiptSuggestions.surcharge != null && response.paymentType != "DEBIT") {
            tipAmount = tipAmount.add(BigDecimal.parseString(response.receiptSuggestions.surcharge).moveDecimalPoint(2).toBigInteger())
        }

        // Sales and refunds stay non-final here; authorizeFinalize later builds a final
        // authorization for the same transaction id.
        val result = Payment.Authorization(
            transactionNumber = response.transactionId,
            refNumber = response.transactionRef,
            approvalCode = response.authCode,
            tipAmountCent = tipAmount,
            dateTime = Clock.System.now(),
            settledAmountCent = amount.moveDecimalPoint(2).toBigInteger(),
            accountNumber = response.maskedPan,
            terminalId = terminalName,
            final = false,
            printDocuments = printTipResponse,
            transactionType = if (transactionIsRefund) Payment.Authorization.TransactionType.REFUND else Payment.Authorization.TransactionType.SALES,
            signatureData = if ((response.sigFile != null) && (response.sigFile.isNotEmpty())) response.sigFile else null

        )

        return ProcessingResult.success(result)
    }

    /**
     * Voids the transaction with the given id and returns a VOID authorization echoing the
     * caller's amount.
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
        val voidRequest = VoidRequest()
        voidRequest.test = test
        voidRequest.transactionId = originalTransactionNumber
        voidRequest.timeout = timeoutMillis.toInt()

        // Unlike finalize and adjust, client exceptions here are returned as a failure result and
        // not thrown.
        val response = try {
            terminal.voidTx(voidRequest)
        } catch (e: Exception) {
            return ProcessingResult.failure(PaymentFailedException(e))
        }

        if (response.isApproved) {
            logger.info("Voiding successful")
        } else {
            return ProcessingResult.failure(PaymentFailedException("Void was not approved"))
        }

        // The transaction number is taken from the request, that is the caller's original id, not
        // from the reply.
        return ProcessingResult.success(
            Payment.Authorization(
                transactionNumber = voidRequest.transactionId,
                approvalCode = response.authCode,
                dateTime = Clock.System.now(),
                final = false,
                settledAmountCent = amountCent,
                transactionType = Payment.Authorization.TransactionType.VOID,
                printDocuments = listOf(),
                tipAmountCent = BigInteger.ZERO
            )
        )
    }

    /**
     * Queries an EBT balance on the named terminal and wraps the remaining balance into a single
     * one-line document of type OTHER.
     */
    override suspend fun runEbtBalance(type: EbtType): ProcessingResult<List<Payment.PrintDocument>> {
        val balanceRequest = BalanceRequest()
        balanceRequest.test = test
        balanceRequest.terminalName = terminalName
        balanceRequest.cardType = CardType.EBT

        try {
            val response = terminal.balance(balanceRequest)
            // The balance is printed as the terminal returned it, with no formatting applied.
            return ProcessingResult.success(listOf(Payment.PrintDocument(listOf(Payment.PrintDocument.PrintLine("Remaining Balance:${response.remainingBalance}", false, false)), Payment.PrintDocument.DocumentType.OTHER)))
        } catch (e: Exception) {
            return ProcessingResult.failure(PaymentFailedException(e))
        }

    }

    /**
     * Configuration, diagnosis, end of day, initialization, maintenance and repeat receipt all
     * return a NotImplementedError failure without touching the terminal.
     */
    override suspend fun runConfiguration(): ProcessingResult<List<Payment.PrintDocument>> {
        return ProcessingResult.failure(NotImplementedError(Messages.notImplemented))
    }

    override suspend fun runDiagnosis(param: String, eventListener: EventListener?): ProcessingResult<List<Payment.PrintDocument>> {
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

    override suspend fun runRepeatReceipt(eventListener: EventListener?):  ProcessingResult<List<Payment.PrintDocument>> {
        return ProcessingResult.failure(NotImplementedError())
    }

    /**
     * Lifecycle hooks do nothing; every operation builds its own request and calls the terminal
     * client directly.
     */
    override fun start() {
    }

    override fun terminate() {
    }

    override suspend fun close() {
    }

    /**
     * Aborting a running workflow always fails with a NotImplementedError result.
     */
    override suspend fun abortCurrentWorkflow(): ProcessingResult<Unit> {
        return ProcessingResult.failure(NotImplementedError(Messages.notImplemented))

    }

    // Reverses the transaction after a failed request; fails if the terminal can't reverse it
    private fun reverseTransaction(
        e: Exception,
        transactionNumber: String
    ): Result<Unit> {
        // The reversal names the transaction by the invoice reference used in the charge, since
        // the failed call returned no transaction id.
        val timeoutReversalRequest = AuthorizationRequest()
        timeoutReversalRequest.transactionRef = transactionNumber
        timeoutReversalRequest.test = test
        timeoutReversalRequest.timeout = timeoutMillis.toInt()
        try{
            val reverseResponse = terminal.reverse(timeoutReversalRequest)
            // Only this exact description, or an exception from the reverse call, counts as a
            // failed reversal; any other reply is treated as success. Either failure wraps the
            // original exception and not the reversal's.
            if (reverseResponse.responseDescription == "Unknown Transaction"){
                return Result.failure(PaymentFailedException(e))
            }
        }  catch (reverseException: Exception){
            return Result.failure(PaymentFailedException(e))
        }
        return Result.success(Unit)
    }

    /**
     * Builds two slips for a tip to be filled in by hand: a merchant receipt and a copy for the
     * customer. Both carry the invoice, the card type, the authorized amount and blank TIP, TOTAL
     * and signature lines.
     */
    private fun printTip(
        invoiceNumber: String,
        cardType: String,
        cardNumber: String,
        amount: BigDecimal,
        refund: Boolean,
        cashierNumber: String? = null
    ): List<Payment.PrintDocument> {
        // The date on the slip is the local time when the slip is built, not the time the terminal
        // authorized the payment.
        val format = DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm:ss")


        // The blank lines space out the handwritten fields, and the invoice number is printed both
        // as text and as a barcode at the end.
        val merchantCopy = buildList {
            add(Payment.PrintDocument.PrintLine("", false, false))
            add(Payment.PrintDocument.PrintLine("", false, false))
            add(Payment.PrintDocument.PrintLine("Check Number: $invoiceNumber", false, false))
            if (refund) add(Payment.PrintDocument.PrintLine("Transaction Type: Refund", false, false))
            cashierNumber?.let { add(Payment.PrintDocument.PrintLine("Cashier Number: $it", false, false)) }
            add(Payment.PrintDocument.PrintLine("Date: ${format.format(OffsetDateTime.now())}", false, false))
            add(Payment.PrintDocument.PrintLine("Card Type: $cardType", false, false))
            add(Payment.PrintDocument.PrintLine("", false, false))
            add(Payment.PrintDocument.PrintLine("", false, false))
            add(Payment.PrintDocument.PrintLine("AMOUNT: $amount", false, false))
            add(Payment.PrintDocument.PrintLine("", false, false))
            add(Payment.PrintDocument.PrintLine("", false, false))
            add(Payment.PrintDocument.PrintLine("TIP   _______________", false, false))
            add(Payment.PrintDocument.PrintLine("", false, false))
            add(Payment.PrintDocument.PrintLine("", false, false))
            add(Payment.PrintDocument.PrintLine("TOTAL _______________", false, false))
            add(Payment.PrintDocument.PrintLine("", false, false))
            add(Payment.PrintDocument.PrintLine("", false, false))
            add(Payment.PrintDocument.PrintLine("____________________", false, false))
            add(Payment.PrintDocument.PrintLine("Customer Signature", false, false))
            add(Payment.PrintDocument.PrintLine("", false, false))
            add(Payment.PrintDocument.PrintLine("", false, false))
            add(Payment.PrintDocument.PrintLine("", false, false))
            add(Payment.PrintDocument.PrintLine("Receipt Nr.", false, false))
            add(Payment.PrintDocument.Barcode(invoiceNumber, false, false))
        }.toMutableList()
        val printIntents = buildList {
            add(Payment.PrintDocument(merchantCopy, Payment.PrintDocument.DocumentType.MERCHANT_RECEIPT))
            // The customer slip is a separate copy of the merchant lines, so adding "(Customer
            // Copy)" changes only that slip. It is tagged OTHER rather than MERCHANT_RECEIPT.
            val customerCopy = merchantCopy.toMutableList()
            customerCopy.add(Payment.PrintDocument.PrintLine("(Customer Copy)", false, false))
            add(Payment.PrintDocument(customerCopy, Payment.PrintDocument.DocumentType.OTHER))
        }
        return printIntents
    }

}
