/*
 * Connects the POS payment layer to a PAX terminal through the POSLink library and exposes it as a
 * CreditAuthorizationTerminalDevice. Each supported operation builds a PaymentRequest, assigns it
 * to the shared posLink, calls ProcessTrans, and hands the outcome to validateProcessTrans. That
 * method reads posLink.PaymentResponse and accepts only the result codes the caller lists.
 * Accepted responses are mapped into a Payment.Authorization, and the Kotlin Result is folded into
 * a ProcessingResult. Request and response both live on the one PosLink object, so calls on one
 * instance must not overlap. Sales also parse the terminal's ExtData tags into receipt text and
 * tip totals, and can attach a paper tip slip from printTip.
 */
package net.selsania.korona.pos.payment.device

import com.ionspin.kotlin.bignum.integer.BigInteger
import com.pax.poslink.PaymentRequest
import com.pax.poslink.PaymentResponse
import com.pax.poslink.PosLink
import com.pax.poslink.ProcessTransResult
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.util.Optional
import javax.xml.parsers.DocumentBuilderFactory
import kotlin.math.max
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import net.selsania.korona.pos.payment.misc.Currency
import net.selsania.korona.pos.payment.misc.EbtType
import net.selsania.korona.pos.payment.misc.EventListener
import net.selsania.korona.pos.payment.misc.Payment
import net.selsania.korona.pos.payment.misc.Payment.Authorization.TransactionType
import net.selsania.korona.pos.payment.misc.Payment.PrintDocument
import net.selsania.korona.pos.payment.misc.ProcessingResult
import net.selsania.korona.pos.payment.misc.model.PaymentFailedException
import net.selsania.korona.pos.payment.misc.util.fromBigIntegerScaled

/**
 * Only void, tip, adjustment and sales are sent to the terminal; the other operations return a
 * NotImplementedError failure. maxReceiptLength limits the invoice number sent with a sale,
 * printTipOnAdjust decides whether an adjustment returns a tip slip, and captureSignature lets
 * plain credit sales ask the terminal for a signature.
 */
class PaxCreditAuthorizationTerminalDevice(
    val posLink: PosLink,
    val maxReceiptLength: Int,
    val printTipOnAdjust: Boolean,
    val captureSignature: Boolean,
) : CreditAuthorizationTerminalDevice {

    /**
     * No request reaches the terminal, so a workflow running on the device cannot be cancelled
     * from here.
     */
    override suspend fun abortCurrentWorkflow(): ProcessingResult<Unit> {
        return ProcessingResult.failure(NotImplementedError())
    }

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
        val paymentRequest = PaymentRequest()
        // Voids a credit transaction by reference only: amountCent, currency and the original date
        // are not sent to the terminal.
        paymentRequest.TransType = paymentRequest.ParseTransType("VOID")
        paymentRequest.TenderType = paymentRequest.ParseTenderType("CREDIT")
        // The original transaction number fills both ECRRefNum and OrigRefNum, and the original
        // approval code goes in AuthCode.
        paymentRequest.ECRRefNum = originalTransactionNumber
        paymentRequest.AuthCode = originalApprovalCode
        paymentRequest.OrigRefNum = originalTransactionNumber
        posLink.PaymentRequest = paymentRequest
        // A void succeeds only when the terminal's result code is 0.
        return validateProcessTrans(posLink.ProcessTrans(), listOf(0))
            .map { response: PaymentResponse ->
                logger.debug("Payment reversal successful")
                // The settled amount comes from ApprovedAmount. Result.map does not catch
                // exceptions, so a value that BigInteger.parseString rejects propagates out of
                // this call instead of becoming a failure result.
                Payment.Authorization(
                    accountNumber = null,
                    processData = null,
                    approvalCode = response.AuthCode,
                    cardCompanyId = response.BogusAccountNum,
                    cardCompanyName = "",
                    dateTime = Clock.System.now(),
                    final = false,
                    settledAmountCent = BigInteger.parseString(response.ApprovedAmount),
                    slipNumber = null,
                    terminalId = null,
                    tipAmountCent = BigInteger.ZERO,
                    transactionNumber = response.RefNum,
                    transactionType = TransactionType.VOID,
                    signatureData = null,
                    printDocuments = listOf(),
                )
            }
            .fold({ ProcessingResult.success(it) }, { ProcessingResult.failure(it) })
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
        val paymentRequest = PaymentRequest()
        // A tip on an existing authorization is sent as a POSTAUTH credit transaction against the
        // original reference and approval code.
        paymentRequest.TransType = paymentRequest.ParseTransType("POSTAUTH")
        paymentRequest.TenderType = paymentRequest.ParseTenderType("CREDIT")
        paymentRequest.ECRRefNum = originalTransactionNumber
        paymentRequest.AuthCode = originalApprovalCode
        paymentRequest.OrigRefNum = originalTransactionNumber
        // The terminal receives the full new total, not the tip alone. For example,
        // originalAmountCent 2000 and tipAmountCent 300 send "2300". A null original amount sends
        // the tip only, and abs() drops any sign.
        paymentRequest.Amount = (originalAmountCent ?: BigInteger.ZERO).add(tipAmountCent).abs().toString()
        posLink.PaymentRequest = paymentRequest
        return validateProcessTrans(posLink.ProcessTrans(), listOf(0))
            .map { response: PaymentResponse ->
                logger.debug("Authorizing tip successful")
                // The result is recorded as a SALES transaction with tip zero, because the settled
                // amount already includes the tip.
                Payment.Authorization(
                    accountNumber = accountNumber,
                    processData = response.ExtData,
                    approvalCode = response.AuthCode,
                    cardCompanyId = response.CardType,
                    cardCompanyName = response.CardType,
                    dateTime = Clock.System.now(),
                    final = false,
                    settledAmountCent = BigInteger.parseString(response.ApprovedAmount),
                    slipNumber = originalSlipNumber,
                    terminalId = null,
                    tipAmountCent = BigInteger.ZERO,
                    transactionNumber = response.RefNum,
                    transactionType = TransactionType.SALES,
                    signatureData = null,
                    printDocuments = listOf(),
                )
            }
            .fold({ ProcessingResult.success(it) }, { ProcessingResult.failure(it) })
    }

    /**
     * Finalizing a pre-authorization is not implemented for this terminal.
     */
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
        eventListener: EventListener?
    ): ProcessingResult<Payment.Authorization> {
        val paymentRequest = PaymentRequest()
        // An adjustment sends only tipAmountCent as the amount. For example, 300 becomes "300"; no
        // original amount is added, unlike authorizeTip.
        paymentRequest.TransType = paymentRequest.ParseTransType("ADJUST")
        paymentRequest.TenderType = paymentRequest.ParseTenderType("CREDIT")
        paymentRequest.ECRRefNum = originalTransactionNumber
        paymentRequest.AuthCode = originalApprovalCode
        paymentRequest.OrigRefNum = originalTransactionNumber
        paymentRequest.Amount = tipAmountCent.toString()
        posLink.PaymentRequest = paymentRequest
        return validateProcessTrans(posLink.ProcessTrans(), listOf(0))
            .map { response: PaymentResponse ->
                logger.debug("PAX payment adjustment successful")
                // The approved amount is parsed once and used both as the settled amount and as
                // the amount printed on the optional tip slip.
                val amount = BigInteger.parseString(response.ApprovedAmount)
                Payment.Authorization(
                    accountNumber = null,
                    processData = response.ExtData,
                    approvalCode = response.AuthCode,
                    cardCompanyId = response.CardType,
                    cardCompanyName = response.CardType,
                    dateTime = Clock.System.now(),
                    final = false,
                    settledAmountCent = amount,
                    slipNumber = originalSlipNumber,
                    terminalId = null,
                    tipAmountCent = BigInteger.ZERO,
                    transactionNumber = response.RefNum,
                    transactionType = TransactionType.SALES,
                    signatureData = null,
                    printDocuments = if (printTipOnAdjust) printTip(
                        invoiceNumber = originalTransactionNumber,
                        response = response,
                        amountCent = amount,
                        cashierNumber = null
                    ) else listOf(),
                )
            }
            .fold({ ProcessingResult.success(it) }, { ProcessingResult.failure(it) })
    }

    /**
     * The sale type, tender and terminal extras are all chosen from a free-text serviceParameter.
     * A negative amount turns any of them into a return.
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
        val paymentRequest = PaymentRequest()
        paymentRequest.TransType = paymentRequest.ParseTransType("SALE")
        paymentRequest.TenderType = paymentRequest.ParseTenderType("CREDIT")
        // ExtData starts empty so the tip and signature tags below can be appended in any
        // combination.
        paymentRequest.ExtData = ""

        // Only a plain credit sale keeps signature capture; every special tender or pre-auth
        // branch below clears it.
        var requiresSignatureCapture = true
        var preAuth = false
        // Matching is case-insensitive and by substring. A null parameter becomes an empty string,
        // matches no branch and gives a plain credit SALE.
        val serviceParameterLc = serviceParameter?.lowercase() ?: ""
        // Only the first matching branch applies. For example, "preauth_debit" gives a PREAUTH
        // with CREDIT tender and never reaches the debit branch. The specific EBT food and cash
        // checks come before the bare "ebt" check so they are not caught as generic EBT.
        if (serviceParameterLc.contains("preauth") || serviceParameterLc.contains("pre_auth")) {
            paymentRequest.TransType = paymentRequest.ParseTransType("PREAUTH")
            preAuth = true
            requiresSignatureCapture = false
        } else if (serviceParameterLc.contains("debit")) {
            paymentRequest.TenderType = paymentRequest.ParseTenderType("DEBIT")
            requiresSignatureCapture = false
        } else if (serviceParameterLc.contains("ebtfood")
            || serviceParameterLc.contains("ebt_food")
            || serviceParameterLc.contains("ebt_foodstamp")
            || serviceParameterLc.contains("ebtfoodstamp")) {
            // EBT food stamp tender skips signature capture like the other non-credit tenders.
            paymentRequest.TenderType = paymentRequest.ParseTenderType("EBT_FOODSTAMP")
            requiresSignatureCapture = false
        } else if (serviceParameterLc.contains("ebtcash") || serviceParameterLc.contains("ebt_cash")) {
            // EBT cash benefit tender likewise skips signature capture.
            paymentRequest.TenderType = paymentRequest.ParseTenderType("EBT_CASHBENEFIT")
            requiresSignatureCapture = false
        } else if (serviceParameterLc.contains("ebt")) {
            // Any other parameter containing "ebt" falls through to the generic EBT tender.
            paymentRequest.TenderType = paymentRequest.ParseTenderType("EBT")
            requiresSignatureCapture = false
        } else if (serviceParameterLc.contains("gift")) {
            // Gift cards are checked last among tenders, so a parameter that also names EBT or
            // debit never reaches this branch.
            paymentRequest.TenderType = paymentRequest.ParseTenderType("GIFT")
            requiresSignatureCapture = false
        }
        // "printtip" also contains "tip", so this guard keeps it from requesting an on-terminal
        // tip prompt. "tip" alone asks the terminal for a tip, while "printtip" instead returns a
        // paper slip where the tip is written by hand.
        val printTip = serviceParameterLc.contains("printtip")
        if (!printTip && serviceParameterLc.contains("tip")) {
            paymentRequest.ExtData = paymentRequest.ExtData + "<TipRequest>1</TipRequest>"
        }
        // Signature tags are added only when no special branch cleared the flag and the device was
        // built with captureSignature.
        if (requiresSignatureCapture && captureSignature) {
            paymentRequest.ExtData = paymentRequest.ExtData + "<SignatureCapture>1</SignatureCapture>"
            paymentRequest.ExtData = paymentRequest.ExtData + "<GetSign>1</GetSign>"
        }

        // The sign of the amount decides the direction. For example, -1500 switches the type to
        // RETURN, overriding SALE or PREAUTH while keeping the chosen tender, and sends "1500".
        val refund = amountCent.signum() < 0
        if (refund) {
            paymentRequest.TransType = paymentRequest.ParseTransType("RETURN")
        }

        paymentRequest.Amount = amountCent.abs().toString()
        paymentRequest.ClerkID = cashierNumber
        // Only the last maxReceiptLength characters of the invoice number are sent. The full
        // number is still used for the slip and barcode.
        paymentRequest.InvNum = trimInvoiceNumber(invoiceNumber, maxReceiptLength)
        // The POS number is sent as the ECR reference.
        paymentRequest.ECRRefNum = posNumber

        posLink.PaymentRequest = paymentRequest

        // Sales accept result codes 0 and 2, where the other operations accept 0 only.
        return validateProcessTrans(posLink.ProcessTrans(), listOf(0, 2))
            .map { response: PaymentResponse ->
                val amount = Optional.ofNullable(response.ApprovedAmount)
                    .map { approvedAmount -> BigInteger.parseString(approvedAmount) }
                    .map { approvedAmount -> if (refund) approvedAmount.negate() else approvedAmount}.orElse(BigInteger.ZERO)

                // This text is returned as accountNumber. It holds the transaction kind, the
                // account value, labelled chip fields from ExtData and finally the approval code,
                // each on its own line.
                var accountNo = StringBuilder().apply {
                    append(if (refund) "REFUND" else if (!preAuth) "SALE" else "PREAUTH")
                    append(" \n" + " Account: " + response.BogusAccountNum).append(" \n")
                }
                // Tip and merchant fee amounts reported in ExtData are summed here, so the
                // terminal-side tip reaches tipAmountCent.
                var tipAmount = BigInteger.ZERO
                response.ExtData?.let { extData ->
                    try {
                        // the extra data is a sequence of tags without a common root element
                        val dbFactory = DocumentBuilderFactory.newInstance()
                        val dBuilder = dbFactory.newDocumentBuilder()
                        // If parsing throws, the catch below leaves accountNo and tipAmount
                        // without any ExtData content. An exception later in the loop keeps
                        // whatever was appended before it.
                        val xmlDoc = dBuilder.parse(("<extraData>$extData</extraData>".byteInputStream()))
                        xmlDoc.documentElement.normalize()
                        // Item 0 of the document is the synthetic extraData root, and its children
                        // are the terminal's tags.
                        val items = xmlDoc.childNodes.item(0).childNodes
                        for (i in 0 until items.length) {
                            val item = items.item(i)
                            val nodeName = item.nodeName
                            var text = item.textContent
                            logger.debug("$nodeName=$text")
                            var label: String? = null
                            when (nodeName) {
                                "AID" -> label = "AID:"
                                "ARCQ", "TC" -> label = "ARQC/TC"
                                "APPLAB" -> label = "App Name:"
                                "MerchantFee", "TipAmount" -> {
                                    // Both tags add into one total. For example, TipAmount 200 and
                                    // MerchantFee 50 give 250.
                                    text?.let { tipAmount = tipAmount.add(BigInteger.parseString(it)) }
                                }

                                "PLEntryMode" -> {
                                    // A missing or non-numeric entry mode becomes -1, which, like
                                    // any code outside 0–5, maps to no entry name.
                                    val entryMode = runCatching { text.toInt() }.getOrNull() ?: -1
                                    label = "Entry:"
                                    text = when (entryMode) {
                                        0 -> "Manual"
                                        1 -> "Swipe"
                                        2 -> "Contactless"
                                        3 -> "Scanner"
                                        4 -> "Chip"
                                        5 -> "Chip Fall Back Swipe"
                                        else -> null
                                    }
                                }

                                else -> {}
                            }
                            // Only tags that received a label are written to the receipt text.
                            // Tip, fee and unknown tags affect amounts or nothing.
                            label?.let { lbl ->
                                accountNo.append(" ").append(lbl).append(" ").append(text).append(" \n")
                            }
                        }
                    } catch (e: Throwable) {
                        // A malformed ExtData is only logged; the sale is still reported as
                        // approved.
                        logger.error("parse error for extra data: ${response.ExtData}", e)
                    }
                }
                accountNo.append("Approval: " + response.AuthCode)
                logger.info(
                    "pax transaction successful. amount=" + amountCent + ", cardType=" + response.CardType +
                            ", refID=" + response.RefNum + ", AuthCode=" + response.AuthCode +
                            ", ExtraData=" + response.ExtData
                )
                // A pre-auth is marked not final so it can be completed later. The approval code
                // is carried inside the accountNumber text rather than in approvalCode.
                Payment.Authorization(
                    accountNumber = accountNo.toString(),
                    processData = response.ExtData,
                    approvalCode = null,
                    cardCompanyId = response.CardType,
                    cardCompanyName = response.CardType,
                    dateTime = Clock.System.now(),
                    final = !preAuth,
                    settledAmountCent = amount,
                    slipNumber = invoiceNumber,
                    terminalId = posNumber,
                    transactionNumber = response.RefNum,
                    tipAmountCent = tipAmount,
                    transactionType = if (refund) TransactionType.REFUND else TransactionType.SALES,
                    printDocuments = if (preAuth || printTip) printTip(invoiceNumber, response, amount, null) else listOf(),
                    signatureData = if (response.SignData != null && response.SignData.isNotEmpty()) response.SignData else null,
                )
            }
            .fold({ ProcessingResult.success(it) }, { ProcessingResult.failure(it) })
    }

    /**
     * Closing holds no resources here, since the PosLink instance is supplied from outside.
     */
    override suspend fun close() {
    }

    /**
     * Diagnosis, end of day, initialization, maintenance, receipt repeat, EBT balance and
     * configuration all return a NotImplementedError failure without contacting the terminal.
     */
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

    override suspend fun runRepeatReceipt(eventListener: EventListener?): ProcessingResult<List<Payment.PrintDocument>> {
        return ProcessingResult.failure(NotImplementedError())
    }

    override suspend fun runEbtBalance(type: EbtType): ProcessingResult<List<Payment.PrintDocument>> {
        return ProcessingResult.failure(NotImplementedError())
    }

    override suspend fun runConfiguration(): ProcessingResult<List<Payment.PrintDocument>> {
        return ProcessingResult.failure(NotImplementedError())
    }

    /**
     * Starting and terminating do nothing; each operation talks to the terminal directly through
     * posLink.
     */
    override fun start() {
    }

    override fun terminate() {
    }

    /**
     * A null result or null Msg empties the Optional and ends in the orElseGet communication
     * failure, as does a Msg not starting with "SUCC". After a successful exchange, a null
     * ResultCode or one not in validCode fails with the terminal's ResultTxt and Message. For
     * example, ResultCode "000002" parses to 2, which is accepted for a sale but rejected for a
     * void.
     */
    private fun validateProcessTrans(result: ProcessTransResult?, validCode: List<Int>): Result<PaymentResponse> {
        return Optional.ofNullable(result)
            .map { processTransResult: ProcessTransResult -> processTransResult.Msg }
            .map { message: String -> message.startsWith("SUCC") }
            .map { succeeded: Boolean ->
                if (succeeded) {
                    // The response is read from the shared posLink, so this must run right after
                    // the ProcessTrans call that produced it.
                    val paymentResponse = posLink.PaymentResponse
                    return@map if (paymentResponse.ResultCode == null || !validCode.contains(paymentResponse.ResultCode.toInt())) {
                        logger.error("PAX error: " + paymentResponse.ResultTxt + " " + paymentResponse.Message)
                        Result.failure<PaymentResponse>(PaymentFailedException(paymentResponse.ResultTxt + " " + paymentResponse.Message))
                    } else {
                        return@map Result.success(paymentResponse)
                    }
                } else {
                    logger.error("PAX communication error")
                    Result.failure<PaymentResponse>(PaymentFailedException("PAX communication error"))
                }
            }
            .orElseGet {
                logger.error("PAX communication error")
                Result.failure(PaymentFailedException("PAX communication error"))
            }
    }

    /**
     * Returns two documents built from one line list: a merchant receipt and a copy of type OTHER
     * that ends with a "(Customer Copy)" line. Both have spaces to write tip, total and signature,
     * and a barcode of the invoice number.
     */
    private fun printTip(
        invoiceNumber: String,
        response: PaymentResponse,
        amountCent: BigInteger,
        cashierNumber: String?
    ): List<Payment.PrintDocument> {
        val lines: MutableList<PrintDocument.PrintableLine> = mutableListOf()
        lines.add(PrintDocument.PrintLine("", false, false))
        lines.add(PrintDocument.PrintLine("", false, false))
        lines.add(PrintDocument.PrintLine("Check Number: $invoiceNumber", false, false))
        cashierNumber?.let { lines.add(PrintDocument.PrintLine("Cashier Number: $it", false, false)) }
        // The printed date is the device's local time when the slip is built, not the terminal's
        // transaction time.
        lines.add(PrintDocument.PrintLine("Date: " + DATE_FORMAT.format(OffsetDateTime.now()), false, false))
        lines.add(PrintDocument.PrintLine("Card Type: " + response.CardType, false, false))
        lines.add(PrintDocument.PrintLine("Card: XXXXXXXX " + response.BogusAccountNum, false, false))
        lines.add(PrintDocument.PrintLine("", false, false))
        lines.add(PrintDocument.PrintLine("", false, false))
        // The amount in cents is formatted by fromBigIntegerScaled with scale -2.
        lines.add(PrintDocument.PrintLine("AMOUNT: " + fromBigIntegerScaled(amountCent, -2), false, false))
        lines.add(PrintDocument.PrintLine("", false, false))
        lines.add(PrintDocument.PrintLine("", false, false))
        lines.add(PrintDocument.PrintLine("TIP   _______________", false, false))
        lines.add(PrintDocument.PrintLine("", false, false))
        lines.add(PrintDocument.PrintLine("", false, false))
        lines.add(PrintDocument.PrintLine("TOTAL _______________", false, false))
        lines.add(PrintDocument.PrintLine("", false, false))
        lines.add(PrintDocument.PrintLine("", false, false))
        lines.add(PrintDocument.PrintLine("", false, false))
        lines.add(PrintDocument.PrintLine("____________________", false, false))
        lines.add(PrintDocument.PrintLine("Customer Signature", false, false))
        lines.add(PrintDocument.PrintLine("", false, false))
        lines.add(PrintDocument.PrintLine("", false, false))
        lines.add(PrintDocument.PrintLine("", false, false))
        lines.add(PrintDocument.PrintLine("Receipt Nr.", false, false))
        // The barcode uses the full invoice number, not the trimmed one sent to the terminal.
        lines.add(PrintDocument.Barcode(invoiceNumber, false, false))
        val printDocuments: MutableList<Payment.PrintDocument> = mutableListOf()
        // toMutableList copies the lines, so the customer-copy marker added next appears only on
        // the second document.
        printDocuments.add(PrintDocument(lines.toMutableList(), PrintDocument.DocumentType.MERCHANT_RECEIPT))
        lines.add(PrintDocument.PrintLine("(Customer Copy)", false, false))
        printDocuments.add(PrintDocument(lines, PrintDocument.DocumentType.OTHER))
        return printDocuments
    }

    companion object {
        /**
         * Month/day/year with 24-hour time, used only for the tip slip date line.
         */
        private val DATE_FORMAT: DateTimeFormatter = DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm:ss")

        private fun trimInvoiceNumber(invoiceNumber: String, length: Int): String {
            // Keeps the trailing characters. For example, "INV-0012345" with length 6 starts at
            // index 5 and gives "012345". Strings no longer than length are returned unchanged,
            // because the start is clamped to 0.
            return invoiceNumber.substring(max(0, invoiceNumber.length - length))
        }
    }
}
