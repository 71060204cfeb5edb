/*
 * Drives a networked card terminal by sending XML requests as the TerminalTransaction query
 * parameter of its cgi.html address through the injected client, then turning the parsed reply
 * into a Payment.Authorization. Sales and refunds, tip adjustments and voids are carried out; the
 * other device operations return a NotImplementedError failure or do nothing. Replies go through a
 * similar chain of checks (missing reply, error-only reply, cancellation, result code, approval)
 * before amounts are read from the reply's extData map and turned from decimal dollar strings into
 * cents. A sale that fails at the transport level is kept in an in-memory list with its generated
 * refId, and a later sale call whose service parameter asks for a status check looks that entry up
 * and queries the terminal about it. Tip slips with blank tip and total lines are built locally
 * when requested.
 */
package net.selsania.korona.pos.payment.device

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import com.ionspin.kotlin.bignum.integer.BigInteger

import jakarta.ws.rs.ProcessingException
import jakarta.ws.rs.core.UriBuilder

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.UUID

import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

import net.selsania.korona.pos.payment.device.dejavoo.JaxRsDejavooClient
import net.selsania.korona.pos.payment.device.dejavoo.TransactionResponse
import net.selsania.korona.pos.payment.misc.Currency
import net.selsania.korona.pos.payment.misc.EbtType
import net.selsania.korona.pos.payment.misc.EventListener
import net.selsania.korona.pos.payment.misc.Payment
import net.selsania.korona.pos.payment.misc.ProcessingResult
import net.selsania.korona.pos.payment.misc.model.PaymentFailedException
import net.selsania.korona.pos.payment.misc.util.fromBigIntegerScaled

import org.slf4j.Logger

class DejavooCreditAuthorizationTerminalDevice(
    val authKey: String,
    val registerId: String,
    val url: String,
    val captureSignature: Boolean,
    val client: JaxRsDejavooClient
) :
    CreditAuthorizationTerminalDevice {

    /**
     * Holds the refId of every sale whose request failed with a ProcessingException, paired with
     * its invoice number, so a later "dejavoostatus" call can ask the terminal what became of it.
     * Entries live only in this instance's memory. Entries are removed when the timeout void is
     * approved or when a status check gets resultCode "1" or an approved sale; otherwise they stay. Order matters:
     * checkPaymentStatus queries the first match and moves unresolved ones to the end.
     */
    private val failedPaymentIdList: MutableList<FailedPaymentId> = mutableListOf()

    /**
     * Month-first, 24-hour timestamp used only for the Date line of the local tip slip;
     * DateTimeFormatter is immutable, so this single instance serves every call.
     */
    private val DATE_FORMAT: DateTimeFormatter =
        DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm:ss")

    /**
     * Data-class equality over both fields is what lets remove() find an entry through a freshly
     * built copy with the same values, as the timeout void path does.
     */
    private data class FailedPaymentId(
        val refId: UUID,
        val receiptNumber: String
    )

    override suspend fun authorizeFinalize(
        amountCent: BigInteger,
        originalTransactionNumber: String,
        originalApprovalCode: String?,
        originalSlipNumber: String?,
        accountNumber: String?,
        currency: Currency, eventListener: EventListener?
    ): ProcessingResult<Payment.Authorization> {
        // Reported as a failed ProcessingResult instead of being thrown, so callers see an
        // ordinary failure; the other stubs below that return NotImplementedError behave the same
        // way.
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
        return ProcessingResult.failure(NotImplementedError())
    }

    /**
     * Runs a sale, or a refund when amountCent is negative, choosing the tender from keywords in
     * serviceParameter. Transport failures are recorded for later status checks and, on a read
     * timeout, followed by an immediate void attempt. cashbackAmountCent, currency, posNumber,
     * cashierNumber and eventListener are not read here.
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
        logger.debug("Starting payment authorization...")

        // Status requests return before any tender parsing: the invoice number then identifies an
        // earlier failed sale, and amountCent is not used.
        if (serviceParameter?.lowercase()?.contains("dejavoostatus") == true) {
            return checkPaymentStatus(invoiceNumber)
        }

        // Example: amountCent -1250 gives isRefund true and amountToAuth 1250, so the terminal
        // gets a positive amount with TransType Return; an amount of zero is sent as a Sale.
        val isRefund = amountCent < BigInteger.ZERO
        val amountToAuth = if (isRefund) amountCent.negate() else amountCent
        // Lower-casing makes keyword matching case-insensitive; a null parameter becomes the empty
        // string, which falls through to Credit below.
        val serviceParam = serviceParameter?.lowercase() ?: ""
        // printtip is tested on its own, so it can be combined with any tender keyword.
        val withPrintTip = serviceParam.contains("printtip")
        val paymentType: String
        val useSignature: Boolean
        // Matching is by substring and the first matching branch wins, so a parameter such as
        // "debit,ebtcash" selects Debit. Only the Credit fallback honours captureSignature; every
        // other tender turns signature capture off.
        when {
            serviceParam.contains("debit") -> {
                paymentType = "Debit"
                useSignature = false
            }
            serviceParam.contains("ebtfood") ||
                    serviceParam.contains("ebt_food") ||
                    serviceParam.contains("ebt_foodstamp") ||
                    serviceParam.contains("ebtfoodstamp") -> {
                paymentType = "EBT_Food"
                useSignature = false
            }
            serviceParam.contains("ebtcash") ||
                    serviceParam.contains("ebt_cash") -> {
                paymentType = "EBT_Cash"
                useSignature = false
            }
            else -> {
                paymentType = "Credit"
                useSignature = captureSignature
            }
        }
        // A fresh refId per call ties together the sale request, the timeout void and any later
        // status query for this attempt; it is the key stored in failedPaymentIdList.
        val refId = UUID.randomUUID()

        // Every exception inside this block, including the PaymentFailedException thrown by the
        // checks below, is handled by getOrElse instead of leaving the method.
        return runCatching {
            var builder = UriBuilder
                .fromUri("http://$url/cgi.html")
            // PrintReceipt Both and the SigCapture flag chosen above are sent only with sales and
            // refunds; the void and status requests further down carry neither SigCapture nor, for
            // the void, PrintReceipt.
            val terminalTransactionInput = "<request>" +
                    "<AuthKey>$authKey</AuthKey>" +
                    "<PaymentType>$paymentType</PaymentType>" +
                    (if (isRefund) "<TransType>Return</TransType>"
                    else "<TransType>Sale</TransType>") +
                    "<Amount>" + moneyOf(amountToAuth) + "</Amount>" +
                    "<InvNum>$invoiceNumber</InvNum>" +
                    "<RefId>$refId</RefId>" +
                    "<RegisterId>${registerId}</RegisterId>" +
                    "<PrintReceipt>Both</PrintReceipt>" +
                    (if (useSignature) "<SigCapture>Yes</SigCapture>" else "<SigCapture>No</SigCapture>") +
                    "</request>"
            builder = builder.queryParam(
                "TerminalTransaction",
                terminalTransactionInput
            )
            val uri = builder.build()
            // A ProcessingException raised by this call is the only failure that records refId for
            // a later status check.
            val parsedResp = client.runTransaction(authKey,uri)

            if(parsedResp == null) {
                throw PaymentFailedException("transaction has NO Response from Device")
            }

            // An error block without a response body counts as a rejection; only its first message
            // is reported, and an empty message list makes first() throw, which ends as the
            // General Error failure.
            if (parsedResp.error?.errorMessage != null && parsedResp.response == null) {
                throw PaymentFailedException(parsedResp.error.errorMessage.first())
            }

            // Cancellation is tested first so it keeps its own message whatever its result code;
            // after it, success needs both resultCode "0" and a message equal to "approved"
            // ignoring case.
            if ("canceled" == parsedResp.response?.message?.lowercase()) {
                throw PaymentFailedException("transaction was canceled by Device")
            }
            if ("0" != parsedResp.response?.resultCode) {
                throw PaymentFailedException("transaction was NOT successful.")
            }
            if ("approved" != parsedResp.response.message?.lowercase()) {
                throw PaymentFailedException("transaction was NOT approved.")
            }

            // Missing extData keys fall back to "0" for amounts and to an empty string for the
            // card's last four digits.
            val extData = TransactionResponse.parseExtData(parsedResp.response.extData)

            // Terminal amounts are decimal dollars; moving the point two places gives cents, e.g.
            // TotalAmt "12.50" becomes 1250.
            val totalAmountCent = BigDecimal.parseString(
                extData.getOrDefault(
                    "TotalAmt",
                    "0"
                )
            ).moveDecimalPoint(2)
            val accountLast4 = extData.getOrDefault("AcntLast4", "")
            // Tip and Fee are added before conversion, so Tip "2.00" with Fee "0.35" is stored as
            // 235 cents.
            val tipAmountCent = BigDecimal.parseString(
                extData.getOrDefault(
                    "Tip",
                    "0"
                )
            ).add(
                BigDecimal.parseString(
                    extData.getOrDefault(
                        "Fee",
                        "0"
                    )
                )
            )
                .moveDecimalPoint(2)

            // For refunds the total is stored with its sign flipped, so a TotalAmt of "12.50"
            // becomes -1250, while printTip still receives the positive 1250. The signature is
            // attached only when captureSignature is set, whichever tender was chosen above, and
            // an empty signature string is stored as null.
            val auth = Payment.Authorization(
                accountLast4,
                null,
                parsedResp.response.registerId,
                null,
                null,
                Clock.System.now(),
                false,
                (
                        if (isRefund) totalAmountCent.negate() else totalAmountCent
                                ).toBigInteger(),
                parsedResp.response.invNum,
                parsedResp.response.serialNumber,
                (
                        if (tipAmountCent.signum() != 0) tipAmountCent else BigDecimal.ZERO
                                ).toBigInteger(),
                null,
                if (isRefund) Payment.Authorization.TransactionType.REFUND else Payment.Authorization.TransactionType.SALES,
                null,
                if (withPrintTip)
                    printTip(
                        invoiceNumber, null,
                        extData, totalAmountCent.toBigInteger(), isRefund
                    )
                else
                    listOf(),
                null,
                null,
                null,
                if (captureSignature)
                    parsedResp.response.sign?.let { if(it.isNotEmpty())  it else null }
                else null,
                BigInteger.ZERO
            )
            ProcessingResult.success(auth)
        }.getOrElse { failure ->
            when (failure) {
                is ProcessingException -> {
                    // Only transport-level failures are recorded; a declined or canceled reply
                    // arrives here as PaymentFailedException and leaves the list untouched.
                    failedPaymentIdList.add(FailedPaymentId(refId, invoiceNumber))
                    // on a read timeout the terminal may still have processed the payment, so try to void it
                    if (failure.cause?.message?.contains("Read timed out") == true) {
                        // The returns inside this runCatching and its onFailure leave
                        // authorizeSales directly. A void reply that is present but neither
                        // not-found nor approved falls through to the General Error failure below
                        // and keeps the entry in failedPaymentIdList, so a status check can still
                        // resolve it.
                        runCatching {
                            var builder = UriBuilder
                                .fromUri("http://$url/cgi.html")
                            // The void reuses the lost sale's refId, invoice number and amount,
                            // with PaymentType Credit regardless of the tender the sale used.
                            val terminalTransactionInput = "<request>" +
                                    "<AuthKey>$authKey</AuthKey>" +
                                    "<PaymentType>Credit</PaymentType>" +
                                    "<TransType>Void</TransType>" +
                                    "<Amount>" + moneyOf(amountToAuth) + "</Amount>" +
                                    "<InvNum>$invoiceNumber</InvNum>" +
                                    "<RefId>$refId</RefId>" +
                                    "<RegisterId>${registerId}</RegisterId>" +
                                    "</request>"
                            builder = builder.queryParam(
                                "TerminalTransaction",
                                terminalTransactionInput
                            )
                            val uri = builder.build()
                            val parsedResp = client.runTransaction(authKey,uri)

                            if(parsedResp == null) {
                                return ProcessingResult.failure(
                                    PaymentFailedException("voiding transaction has NO Response from Device")
                                )
                            }

                            // respMsg is compared in its percent-encoded form, so the check looks
                            // for "%20" instead of spaces; on this outcome the entry stays in the
                            // list.
                            if (parsedResp.response?.respMsg?.contains("Transaction%20not%20found") == true) {
                                return ProcessingResult.failure(
                                    PaymentFailedException(
                                        "transaction wasn't successful, please try the payment again. reason: not found"
                                    )
                                )
                            }
                            if (parsedResp.response?.message?.lowercase()?.contains("approved") == true) {
                                // A new FailedPaymentId equal to the one added above removes it by
                                // value; the sale is treated as undone, so there is nothing left
                                // for a status check.
                                failedPaymentIdList.remove(FailedPaymentId(refId, invoiceNumber))
                                return ProcessingResult.failure(
                                    PaymentFailedException(
                                        "transaction was voided because POS lost connection in payment process, " +
                                                "please try the payment again"
                                    )
                                )
                            }
                        }.onFailure {
                            // Any exception during the void attempt, such as a second timeout, is
                            // returned as it is, not wrapped in PaymentFailedException.
                            return ProcessingResult.failure(
                                it
                            )
                        }
                    }
                }
            }
            // PaymentFailedException messages from the checks pass through unchanged; every other
            // error, including a ProcessingException whose void was skipped or inconclusive,
            // becomes General Error.
            ProcessingResult.failure(if (failure is PaymentFailedException) failure else PaymentFailedException("General Error"))
        }


    }


    /**
     * Adjusts the tip on an earlier transaction that is identified by originalSlipNumber as
     * invoice number and originalTransactionNumber as refId. Nothing here is wrapped in
     * runCatching, so exceptions from the client or from amount parsing reach the caller, and
     * there is no approved check: resultCode "0" alone counts as success.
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
        logger.debug("Starting tip authorization...")


        // originalAmountCent must be non-null or !! throws. The fee is taken out first, e.g. 1325
        // with a fee of 25 sends an Amount of 1300 cents, with the tip in its own element.
        val originalAmount = originalAmountCent!! - (feeAmount ?: BigInteger.ZERO)
        val builder = UriBuilder
            .fromUri("http://$url/cgi.html")
        // The tip adjustment request carries no PaymentType element.
        val terminalTransactionInput = "<request>" +
                "<AuthKey>$authKey</AuthKey>" +
                "<TransType>TipAdjust</TransType>" +
                "<Amount>" + moneyOf(originalAmount) + "</Amount>" +
                "<Tip>" + moneyOf(tipAmountCent) + "</Tip>" +
                "<InvNum>$originalSlipNumber</InvNum>" +
                "<RefId>$originalTransactionNumber</RefId>" +
                "<RegisterId>${registerId}</RegisterId>" +
                "<AcntLast4>$accountNumber</AcntLast4>" +
                "</request>"
        val uri = builder.queryParam(
            "TerminalTransaction",
            terminalTransactionInput
        ).build()
        val parsedResp = client.runTransaction(authKey,uri)

        if(parsedResp == null) {
            return ProcessingResult.failure(PaymentFailedException("transaction has NO Response from Device"))
        }

        if (parsedResp.error?.errorMessage != null && parsedResp.response == null) {
            return ProcessingResult.failure(PaymentFailedException(parsedResp.error.errorMessage.first()))
        }

        if ("canceled" == parsedResp.response?.message?.lowercase()) {
            return ProcessingResult.failure(PaymentFailedException("transaction was canceled by device"))
        }
        // Only this method checks for a not-found message, comparing the whole message ignoring
        // case.
        if ("not found" == parsedResp.response?.message?.lowercase()) {
            return ProcessingResult.failure(PaymentFailedException("transaction was NOT found"))
        }
        if ("0" != parsedResp.response?.resultCode) {
            return ProcessingResult.failure(PaymentFailedException("transaction was NOT successful"))
        }

        val extData = TransactionResponse.parseExtData(parsedResp.response.extData)

        val totalAmountCent = BigDecimal.parseString(
            extData.getOrDefault(
                "TotalAmt",
                "0"
            )
        ).moveDecimalPoint(2)
        // The result holds the terminal's TotalAmt in cents as its amount and the reply's refId,
        // with the tip field set to zero and the type SALES.
        val auth = Payment.Authorization(
            null,
            null,
            parsedResp.response.registerId,
            null,
            null,
            Clock.System.now(),
            false,
            totalAmountCent.toBigInteger(),
            parsedResp.response.invNum,
            parsedResp.response.serialNumber,
            BigInteger.ZERO,
            parsedResp.response.refId,
            Payment.Authorization.TransactionType.SALES,
            null,
            listOf(),
            null,
            null,
            null,
            null,
            BigInteger.ZERO
        )
        return ProcessingResult.success(auth)
    }

    /**
     * authorizeVoid executes a void (reversal) of a transaction.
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
        logger.debug("Starting reversal authorization...")

        val builder = UriBuilder
            .fromUri("http://$url/cgi.html")
        // RegisterId is filled from originalApprovalCode, not from this instance's registerId, and
        // InvNum and RefId come from originalSlipNumber and originalTransactionNumber, so these
        // parameters are what identify the sale on the terminal.
        val terminalTransactionInput = "<request>" +
                "<AuthKey>$authKey</AuthKey>" +
                "<PaymentType>Credit</PaymentType>" +
                "<TransType>Void</TransType>" +
                "<Amount>" + moneyOf(amountCent) + "</Amount>" +
                "<InvNum>$originalSlipNumber</InvNum>" +
                "<RefId>$originalTransactionNumber</RefId>" +
                "<RegisterId>${originalApprovalCode}</RegisterId>" +
                "</request>"
        val uri = builder.queryParam(
            "TerminalTransaction",
            terminalTransactionInput
        ).build()
        // As in authorizeTip, exceptions from the client are not caught here.
        val parsedResp = client.runTransaction(authKey,uri)

        if(parsedResp == null) {
            return ProcessingResult.failure(PaymentFailedException("transaction has NO Response from Device"))
        }

        if (parsedResp.error?.errorMessage != null && parsedResp.response == null) {
            return ProcessingResult.failure(PaymentFailedException(parsedResp.error.errorMessage.first()))
        }
        if ("canceled" == parsedResp.response?.message?.lowercase()) {
            return ProcessingResult.failure(PaymentFailedException("transaction was canceled by Device"))
        }
        if ("0" != parsedResp.response?.resultCode) {
            return ProcessingResult.failure(PaymentFailedException("transaction was NOT successful."))
        }
        if ("approved" != parsedResp.response.message?.lowercase()) {
            return ProcessingResult.failure(PaymentFailedException("transaction was not approved"))
        }

        val extData = TransactionResponse.parseExtData(parsedResp.response.extData)

        val totalAmountCent = BigDecimal.parseString(
            extData.getOrDefault(
                "TotalAmt",
                "0"
            )
        ).moveDecimalPoint(2)
        // Only the amount, serial number and refId of the reply are kept; TotalAmt is converted as
        // in the sale path, e.g. "12.50" to 1250, without any sign change.
        val auth = Payment.Authorization(
            null,
            null,
            null,
            null,
            null,
            Clock.System.now(),
            false,
            totalAmountCent.toBigInteger(),
            null,
            parsedResp.response.serialNumber,
            BigInteger.ZERO,
            parsedResp.response.refId,
            Payment.Authorization.TransactionType.VOID,
            null,
            listOf(),
            null,
            null,
            null,
            null,
            BigInteger.ZERO
        )
        return ProcessingResult.success(auth)
    }

    override suspend fun runEbtBalance(type: EbtType): ProcessingResult<List<Payment.PrintDocument>> {
        return ProcessingResult.failure(NotImplementedError())
    }

    override suspend fun runConfiguration(): ProcessingResult<List<Payment.PrintDocument>> {
        return ProcessingResult.failure(NotImplementedError())
    }


    /**
     * start, terminate and close do nothing; in particular none of them clears
     * failedPaymentIdList.
     */
    override fun start() {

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

    override fun terminate() {

    }

    override suspend fun runMaintenance(param: String): ProcessingResult<List<Payment.PrintDocument>> {
        return ProcessingResult.failure(NotImplementedError())
    }

    override suspend fun runRepeatReceipt(eventListener: EventListener?): ProcessingResult<List<Payment.PrintDocument>> {
        return ProcessingResult.failure(NotImplementedError())
    }

    override suspend fun abortCurrentWorkflow(): ProcessingResult<Unit> {
        return ProcessingResult.failure(NotImplementedError())
    }

    override suspend fun close() {

    }


    /**
     * Resolves the outcome of an earlier sale that failed in transit, looked up by its invoice
     * number. It queries the terminal using the first recorded refId for that invoice, drops the
     * entry when the terminal reports no record (resultCode 1) or an approved sale, and otherwise
     * rotates it to the end of the list so that the next call for the same invoice tries the next
     * recorded attempt.
     */
    private fun checkPaymentStatus(transactionNumber: String): ProcessingResult<Payment.Authorization> {
        return runCatching {
            // The returns inside runCatching leave checkPaymentStatus directly; only thrown
            // exceptions reach getOrElse.
            if (failedPaymentIdList.isEmpty()) return ProcessingResult.failure(PaymentFailedException("No failed payment found"))
            // filter returns a separate snapshot, so its order stays fixed while
            // moveFirstElementToLastPosition changes the underlying list.
            val foundPayments = failedPaymentIdList.filter { it.receiptNumber == transactionNumber }
            if (foundPayments.isEmpty()) return ProcessingResult.failure(
                PaymentFailedException("No failed payment found for transaction $transactionNumber")
            )

            // Example: with entries A and B both for invoice 7, the first call queries A; if that
            // stays unresolved the list becomes B, A, so the second call queries B.
            val foundPaymentRefId = foundPayments.first().refId
            var builder = UriBuilder
                .fromUri("http://$url/cgi.html")
            val terminalTransactionInput = "<request>" +
                    "<AuthKey>$authKey</AuthKey>" +
                    "<PaymentType>Credit</PaymentType>" +
                    "<TransType>Status</TransType>" +
                    "<RefId>$foundPaymentRefId</RefId>" +
                    "<RegisterId>${registerId}</RegisterId>" +
                    "<PrintReceipt>Both</PrintReceipt>" +
                    "</request>"
            builder = builder.queryParam(
                "TerminalTransaction",
                terminalTransactionInput
            )
            val uri = builder.build()
            // A missing reply returns without rotating the entry, so the next call queries the
            // same refId again.
            val parsedResp = client.runTransaction(authKey,uri) ?: return ProcessingResult.failure(
                PaymentFailedException(
                    "No response received from Dejavoo"
                )
            )

            if (parsedResp.error?.errorMessage != null && parsedResp.response == null) {
                moveFirstElementToLastPosition(foundPayments)
                return ProcessingResult.failure(PaymentFailedException("Dejavoo error: ${parsedResp.error.errorMessage.first()}"))
            }

            // resultCode "1" is taken as the terminal having no such transaction, so the entry is
            // dropped and the cashier is told to pay again.
            if ("1" == parsedResp.response?.resultCode) {
                failedPaymentIdList.remove(foundPayments.first())
                return ProcessingResult.failure(PaymentFailedException("The transaction was not found in the Dejavoo system. Please try to pay again."))
            }
            if ("0" != parsedResp.response?.resultCode) {
                moveFirstElementToLastPosition(foundPayments)
                return ProcessingResult.failure(PaymentFailedException("Dejavoo error: ${parsedResp.response?.resultCode}"))
            }
            if ("approved" != parsedResp.response.message?.lowercase()) {
                moveFirstElementToLastPosition(foundPayments)
                return ProcessingResult.failure(PaymentFailedException("Transaction was NOT successful"))
            }

            val extData = TransactionResponse.parseExtData(parsedResp.response.extData)

            // Here the sign of TotalAmt alone decides refund versus sale; a negative total marks a
            // refund and has its sign flipped for the stored amount.
            val totalAmountCents = BigDecimal.parseString(
                extData["TotalAmt"] ?: "0"
            ).moveDecimalPoint(2)

            val isRefund = totalAmountCents.signum() < 0
            val accountLast4 = extData["AcntLast4"] ?: ""
            val tipAmountCent = BigDecimal.parseString(extData["Tip"] ?: "0")
                .add(BigDecimal.parseString(extData["Fee"] ?: "0"))
                .moveDecimalPoint(2)

            // Unlike authorizeSales, the tip slips are built here whether or not printtip was ever
            // requested, and printTip receives the total with the sign the terminal reported.
            val auth = Payment.Authorization(
                accountLast4,
                null,
                parsedResp.response.registerId,
                null,
                null,
                Clock.System.now(),
                false,
                if (isRefund) totalAmountCents.negate().toBigInteger() else totalAmountCents.toBigInteger(),
                parsedResp.response.invNum,
                parsedResp.response.serialNumber,
                if (tipAmountCent.signum() != 0) tipAmountCent.toBigInteger() else BigInteger.ZERO,
                parsedResp.response.refId,
                if (isRefund) Payment.Authorization.TransactionType.REFUND else Payment.Authorization.TransactionType.SALES,
                null,
                printTip(
                    transactionNumber, null,
                    extData, totalAmountCents.toBigInteger(), isRefund
                ),
                null,
                null,
                null,
                if (captureSignature) {
                    if(!parsedResp.response.sign.isNullOrEmpty()) parsedResp.response.sign else null
                } else null,
                BigInteger.ZERO
            )
            // Removed only once the authorization has been fully built, so an exception while
            // parsing above keeps the entry for another attempt.
            failedPaymentIdList.remove(foundPayments.first())
            ProcessingResult.success(auth)
        }.getOrElse {
            ProcessingResult.failure(
                PaymentFailedException("No failed payment found for transaction $transactionNumber")
            )
        }
    }

    /**
     * Takes the first element of the filtered snapshot and moves it within failedPaymentIdList:
     * remove drops the first equal element and add appends it, so the other entries keep their
     * relative order.
     */
    private fun moveFirstElementToLastPosition(list: List<FailedPaymentId>) {
        val failedPaymentId = list.first()
        failedPaymentIdList.remove(failedPaymentId)
        failedPaymentIdList.add(failedPaymentId)
    }

    /**
     * Cents as the terminal's plain dollar text, e.g. 1250 as "12.5".
     */
    private fun moneyOf(value: BigInteger): String {
        return fromBigIntegerScaled(value, -2).toPlainString()
    }

    /**
     * Builds the tip slip: blank PrintLine entries act as spacing, the second constructor flag is
     * set on the amount, tip, total and signature lines, and the slip ends with the invoice number
     * as a barcode. It returns two documents, a merchant receipt and an OTHER document that adds
     * one customer-copy line. Both callers in this class pass a null cashierNumber, so the cashier
     * line is not printed from them.
     */
    private fun printTip(
        invoiceNumber: String,
        cashierNumber: String?,
        resp: Map<String, String>,
        amountCent: BigInteger,
        isRefund: Boolean
    ): List<Payment.PrintDocument> {
        val lines = mutableListOf<Payment.PrintDocument.PrintableLine>()

        lines.add(
            Payment.PrintDocument.PrintLine(
                "",
                false,
                false
            )
        )
        lines.add(
            Payment.PrintDocument.PrintLine(
                "",
                false,
                false
            )
        )

        lines.add(
            Payment.PrintDocument.PrintLine(
                "Check Number: $invoiceNumber",
                false,
                false
            )
        )

        // The refund line appears only when isRefund is passed; the amount line below prints
        // amountCent as given.
        if (isRefund) {
            lines.add(
                Payment.PrintDocument.PrintLine(
                    "Transaction Type: Refund",
                    false,
                    false
                )
            )
        }

        if (cashierNumber != null) {
            lines.add(
                Payment.PrintDocument.PrintLine(
                    "Cashier Number: $cashierNumber",
                    false,
                    false
                )
            )
        }

        lines.add(
            Payment.PrintDocument.PrintLine(
                "Date: " + DATE_FORMAT.format(LocalDateTime.now()),
                false,
                false
            )
        )
        // Missing CardType or AcntLast4 keys print as 0 here, whereas the authorization stores an
        // empty last-four value.
        lines.add(
            Payment.PrintDocument.PrintLine(
                "Card Type: " + resp.getOrDefault("CardType", "0"),
                false,
                false
            )
        )
        lines.add(
            Payment.PrintDocument.PrintLine(
                "Card: " + "XXXXXXXX" + resp.getOrDefault("AcntLast4", "0"),
                false,
                false
            )
        )

        lines.add(
            Payment.PrintDocument.PrintLine(
                "",
                false,
                false
            )
        )
        lines.add(
            Payment.PrintDocument.PrintLine(
                "",
                false,
                false
            )
        )

        // Cents are scaled back by two decimal places for printing.
        lines.add(
            Payment.PrintDocument.PrintLine(
                "AMOUNT:  " + fromBigIntegerScaled(amountCent, -2),
                true,
                false
            )
        )

        lines.add(
            Payment.PrintDocument.PrintLine(
                "",
                false,
                false
            )
        )
        lines.add(
            Payment.PrintDocument.PrintLine(
                "",
                false,
                false
            )
        )

        lines.add(
            Payment.PrintDocument.PrintLine(
                "TIP   _______________",
                true,
                false
            )
        )

        lines.add(
            Payment.PrintDocument.PrintLine(
                "",
                false,
                false
            )
        )
        lines.add(
            Payment.PrintDocument.PrintLine(
                "",
                false,
                false
            )
        )

        lines.add(
            Payment.PrintDocument.PrintLine(
                "TOTAL _______________",
                true,
                false
            )
        )

        lines.add(
            Payment.PrintDocument.PrintLine(
                "",
                false,
                false
            )
        )
        lines.add(
            Payment.PrintDocument.PrintLine(
                "",
                false,
                false
            )
        )
        lines.add(
            Payment.PrintDocument.PrintLine(
                "",
                false,
                false
            )
        )

        lines.add(
            Payment.PrintDocument.PrintLine(
                "____________________",
                true,
                false
            )
        )

        lines.add(
            Payment.PrintDocument.PrintLine(
                "Customer Signature",
                false,
                false
            )
        )

        lines.add(
            Payment.PrintDocument.PrintLine(
                "",
                false,
                false
            )
        )
        lines.add(
            Payment.PrintDocument.PrintLine(
                "",
                false,
                false
            )
        )
        lines.add(
            Payment.PrintDocument.PrintLine(
                "",
                false,
                false
            )
        )

        lines.add(
            Payment.PrintDocument.PrintLine(
                "Receipt Nr.",
                false,
                false
            )
        )

        // The barcode encodes the same invoice number printed as the check number above.
        lines.add(
            Payment.PrintDocument.Barcode(
                invoiceNumber,
                false,
                false
            )
        )

        // The merchant document gets its own copy of the data list, and the customer-copy line is
        // added after the merchant document has been created.
        val data: MutableList<Payment.PrintDocument.PrintableLine> = lines.toMutableList()

        val printDocumentList = mutableListOf<Payment.PrintDocument>()

        printDocumentList.add(
            Payment.PrintDocument(
                data.toMutableList(),
                Payment.PrintDocument.DocumentType.MERCHANT_RECEIPT
            )
        )

        data.add(
            Payment.PrintDocument.PrintLine(
                "(CustomerCopy",
                true,
                false
            )
        )

        // This second document keeps data itself, including the added customer-copy line.
        printDocumentList.add(
            Payment.PrintDocument(
                data,
                Payment.PrintDocument.DocumentType.OTHER
            )
        )

        return printDocumentList
    }

    /**
     * Delegates to the interface's logger, which the debug calls at the start of each operation
     * use.
     */
    override val logger: Logger
        get() = super.logger
}
