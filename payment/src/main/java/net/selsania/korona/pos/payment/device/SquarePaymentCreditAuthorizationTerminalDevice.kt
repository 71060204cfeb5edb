/*
 * Drives a Square Terminal device through the Square SDK so the POS can take card sales and refund
 * them, reporting outcomes as ProcessingResult values. A sale creates a terminal checkout, then
 * polls its status until Square reports it completed or canceled, and turns a completed checkout
 * into a Payment.Authorization. A void reads the original checkout once, refunds its first payment
 * id and then polls the refund status. Both flows share queryCheckoutState, which cancels a
 * checkout still open at timeout and then throws; the calling method maps that exception, and any
 * Square API or IO error, to a failure result. The other device operations return a
 * NotImplementedError failure, and the lifecycle hooks do nothing.
 */
package net.selsania.korona.pos.payment.device

import com.ionspin.kotlin.bignum.integer.BigInteger
import com.ionspin.kotlin.bignum.integer.base63.toJavaBigInteger
import com.squareup.square.SquareClient
import com.squareup.square.exceptions.ApiException
import com.squareup.square.models.CreateTerminalCheckoutRequest
import com.squareup.square.models.DeviceCheckoutOptions
import com.squareup.square.models.GetTerminalCheckoutResponse
import com.squareup.square.models.Money
import com.squareup.square.models.RefundPaymentRequest
import com.squareup.square.models.TerminalCheckout
import java.io.IOException
import java.util.UUID
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import net.selsania.korona.pos.payment.misc.Currency
import net.selsania.korona.pos.payment.misc.EbtType
import net.selsania.korona.pos.payment.misc.EventListener
import net.selsania.korona.pos.payment.misc.Payment
import net.selsania.korona.pos.payment.misc.ProcessingResult
import net.selsania.korona.pos.payment.misc.model.PaymentFailedException
import net.selsania.korona.pos.payment.misc.util.toKotlinBigInteger
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Wait in milliseconds between refund status reads in queryRefundState; checkout polling uses its
 * own fixed 2000 ms wait.
 */
private const val SQUARE_REFUND_POLLING_INTERVAL = 2500L

/**
 * deviceId names the terminal that checkouts are sent to and must be non-blank before a sale or
 * void runs; transactionTimeoutMillis caps how long sale checkouts and refunds are polled.
 */
class SquarePaymentCreditAuthorizationTerminalDevice(
    val squareClient: SquareClient,
    val transactionTimeoutMillis: Long,
    val deviceId: String,
    val locationId: String,
) : CreditAuthorizationTerminalDevice {

    /**
     * Used to log Square API and IO errors before they are wrapped into failure results.
     */
    val LOG: Logger = LoggerFactory.getLogger(SquarePaymentCreditAuthorizationTerminalDevice::class.java)

    /**
     * Pairs the final checkout state with the last status response, so callers can read checkout
     * details such as paymentIds without fetching the checkout again.
     */
    internal data class CheckoutStateReturn(
        val checkoutState: CheckoutState,
        val checkoutResponse: GetTerminalCheckoutResponse
    )

    /**
     * Only the two final checkout states are modeled; any other status ends in an exception from
     * queryCheckoutState instead of a value.
     */
    internal enum class CheckoutState { CANCELED, COMPLETED }
    /**
     * PENDING is listed because queryRefundState stops polling on it and authorizeVoid treats it
     * like COMPLETED.
     */
    private enum class RefundState { COMPLETED, FAILED, PENDING, REJECTED }

    /**
     * start, terminate and close have nothing to set up or release, since every request goes
     * through the injected SquareClient.
     */
    override fun start() {
    }

    override fun terminate() {
    }

    /**
     * No abort is offered here; a sale still open when polling times out is cancelled by
     * queryCheckoutState instead.
     */
    override suspend fun abortCurrentWorkflow(): ProcessingResult<Unit> {
        return ProcessingResult.failure(NotImplementedError())
    }

    /**
     * Not supported by this device; callers receive a failure wrapping NotImplementedError, as
     * with the adjustment and tip operations below.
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
     * Takes a card sale on the terminal: creates a Square checkout for amountCent in the given
     * currency with invoiceNumber as its reference, then waits up to transactionTimeoutMillis for
     * it to finish. cashbackAmountCent, posNumber, cashierNumber, serviceParameter and
     * eventListener are not read.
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
        // Checked before any network call, since the checkout's DeviceCheckoutOptions needs the
        // terminal id.
        if (deviceId.isBlank()) return ProcessingResult.failure(
            PaymentFailedException("No device Id found. Make sure to initialize your Device first.")
        )

        // Generated once per call and sent with the create request, so Square can recognize a
        // resend of that same request as a duplicate.
        val idempotencyKey = UUID.randomUUID()
        try {
            // Negative amounts are rejected before contacting Square; zero passes this check.
            if (amountCent.toJavaBigInteger().toInt() < 0) return ProcessingResult.failure(
                PaymentFailedException("Square does not support negative amounts.")
            )
            // The SDK call blocks, so it runs on the IO dispatcher. The checkout id is a second
            // random UUID, separate from the idempotency key, and the amount goes out as a Long in
            // minor units.
            val resp = withContext(Dispatchers.IO) {
                squareClient.terminalApi.createTerminalCheckout(
                    CreateTerminalCheckoutRequest.Builder(
                        idempotencyKey.toString(),
                        TerminalCheckout.Builder(
                            Money.Builder().amount(amountCent.toJavaBigInteger().toLong()).currency(currency.currencyCode)
                                .build(),
                            DeviceCheckoutOptions.Builder(deviceId).build()
                        )
                            .id(UUID.randomUUID().toString())
                            .referenceId(invoiceNumber)
                            .build(),
                    ).build()
                )
            }

            // Polls with the full transaction timeout. A checkout still open at timeout is
            // cancelled and PaymentFailedException is thrown, which the last catch returns as is;
            // API or IO errors from a status read land in the first two catches.
            when (queryCheckoutState(resp.checkout.id, true).checkoutState) {
                CheckoutState.COMPLETED -> {
                    // Built from the create response, not the polled one. The approval code
                    // prefixes the checkout id, so id abc gives APPROVAL:abc, and the same id
                    // becomes transactionNumber, which authorizeVoid later expects back.
                    return ProcessingResult.success(
                        Payment.Authorization(
                            cardCompanyId = resp.checkout.appId,
                            approvalCode = "APPROVAL:${resp.checkout.id}",
                            dateTime = Clock.System.now(),// TODO: Nochmal nachlesen -> Time Sync zwischen Device und Square ist moeglicherweise nicht gegeben?
                            final = true,
                            settledAmountCent = resp.checkout.amountMoney.amount.toBigInteger().toKotlinBigInteger(),
                            slipNumber = invoiceNumber,
                            terminalId = resp.checkout.deviceOptions.deviceId,
                            tipAmountCent = if (resp.checkout.tipMoney != null) {
                                // Tip in minor units when the response carries tipMoney; with no
                                // tipMoney the tip is reported as zero.
                                resp.checkout.tipMoney.amount.toBigInteger().toKotlinBigInteger()
                            } else {
                                BigInteger.ZERO
                            },
                            transactionNumber = resp.checkout.id, // TODO: Not sure yet. Maybe this should be paymentIds.firstOrNull()
                            transactionType = Payment.Authorization.TransactionType.SALES
                        )
                    )
                }

                // A cancelled checkout leaves authorizeSales as a failure result.
                CheckoutState.CANCELED -> return ProcessingResult.failure(PaymentFailedException("The transaction was cancelled by the device"))
            }
        } catch (ex: ApiException) {
            // API errors are logged and wrapped, IO errors are wrapped without logging, and a
            // PaymentFailedException from the polling helper is returned unchanged.
            LOG.error(ex.message, ex)
            return ProcessingResult.failure(PaymentFailedException("Authorize Payment failed", ex))
        } catch (ex: IOException) {
            return ProcessingResult.failure(PaymentFailedException("Authorize Payment failed", ex))
        } catch (ex: PaymentFailedException) {
            return ProcessingResult.failure(ex)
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
        return ProcessingResult.failure(NotImplementedError())
    }

    /**
     * Refunds a completed sale, taking originalTransactionNumber as the Square checkout id that
     * authorizeSales returned as transactionNumber. The refund amount is amountCent in currency,
     * not the amount read from the checkout.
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
        // Same guard as in authorizeSales, so a void never reaches Square without a terminal id.
        if (deviceId.isBlank()) return ProcessingResult.failure(
            PaymentFailedException("No device Id found. Make sure to initialize your Device first.")
        )

        // Key for the refund request only; a new one is made on each call.
        val idempotencyKey = UUID.randomUUID()
        try {
            // One status read under a 1000 ms limit. A completed or canceled checkout returns; one
            // still open is cancelled and ends in PaymentFailedException; if the read itself
            // outlasts the limit, it throws without cancelling.
            val checkoutStateReturn = queryCheckoutState(originalTransactionNumber, false)
            when (checkoutStateReturn.checkoutState) {
                CheckoutState.COMPLETED -> {
                    // The refund targets the checkout's first payment id; without one there is
                    // nothing to refund.
                    if (checkoutStateReturn.checkoutResponse.checkout.paymentIds.firstOrNull() == null) {
                        return ProcessingResult.failure(PaymentFailedException("The Square transaction refund failed"))
                    }
                    // runCatching catches any throwable from the refund call, API and IO errors
                    // included, and turns it into a failure that carries the cause, so these never
                    // reach the catch blocks below.
                    val refundResp = runCatching {
                        withContext(Dispatchers.IO) {
                            squareClient.refundsApi.refundPayment(
                                RefundPaymentRequest.Builder(
                                    idempotencyKey.toString(),
                                    Money.Builder().amount(amountCent.toJavaBigInteger().toLong()).currency(currency.currencyCode)
                                        .build()
                                ).paymentId(checkoutStateReturn.checkoutResponse.checkout.paymentIds.firstOrNull() ?: throw PaymentFailedException("The Square transaction refund failed")).build()
                            )
                        }
                    }.getOrElse {
                        return ProcessingResult.failure(PaymentFailedException("The Square transaction refund failed", it))
                    }

                    // queryRefundState returns as soon as it reads PENDING, so a refund Square has
                    // not finished yet is still reported here as a final authorization.
                    when (queryRefundState(refundResp.refund.id)) {
                        RefundState.COMPLETED, RefundState.PENDING -> {
                            // The refund id gives both the approval code and the transaction
                            // number, the settled amount is the refund amount Square reports, and
                            // the slip number is the caller's originalSlipNumber.
                            return ProcessingResult.success(
                                Payment.Authorization(
                                    approvalCode = "APPROVAL:${refundResp.refund.id}",
                                    dateTime = Clock.System.now(),
                                    final = true,
                                    settledAmountCent = refundResp.refund.amountMoney.amount.toBigInteger()
                                        .toKotlinBigInteger(),
                                    slipNumber = originalSlipNumber,
                                    terminalId = deviceId,
                                    tipAmountCent = BigInteger.ZERO,
                                    transactionNumber = refundResp.refund.id, // TODO: Not sure yet. Maybe this should be paymentIds.firstOrNull()
                                    transactionType = Payment.Authorization.TransactionType.SALES // TODO: Maybe other?
                                )
                            )
                        }

                        // REJECTED and FAILED both end as failures with distinct messages, so the
                        // cashier can tell a terminal rejection from a processing failure.
                        RefundState.REJECTED ->
                            return ProcessingResult.failure(
                                PaymentFailedException("The refund was rejected by the device")
                            )
                        RefundState.FAILED ->
                            return ProcessingResult.failure(PaymentFailedException("The refund failed"))
                    }
                }
                // A checkout canceled on the device has no payment to refund.
                CheckoutState.CANCELED -> {
                    return ProcessingResult.failure(PaymentFailedException("The Square transaction was already cancelled"))
                }
                else -> {
                    return ProcessingResult.failure(PaymentFailedException("The Payment wasn't completed in the Square System yet, please try again later"))
                }
            }
        } catch (ex: ApiException) {
            // Unlike authorizeSales, both API and IO errors are logged here before being wrapped.
            LOG.error(ex.message, ex)
            return ProcessingResult.failure(PaymentFailedException("Authorize Refund failed", ex))
        } catch (ex: IOException) {
            LOG.error(ex.message, ex)
            return ProcessingResult.failure(PaymentFailedException("Authorize Refund failed", ex))
        } catch (ex: PaymentFailedException) {
            return ProcessingResult.failure(ex)
        }
    }

    /**
     * The remaining device operations are not supported and report a NotImplementedError failure.
     */
    override suspend fun runEbtBalance(type: EbtType): ProcessingResult<List<Payment.PrintDocument>> {
        return ProcessingResult.failure(NotImplementedError())
    }

    override suspend fun runConfiguration(): ProcessingResult<List<Payment.PrintDocument>> {
        return ProcessingResult.failure(NotImplementedError())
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

    override suspend fun runRepeatReceipt(eventListener: EventListener?): ProcessingResult<List<Payment.PrintDocument>> {
        return ProcessingResult.failure(NotImplementedError())
    }

    /**
     * Returns only for a COMPLETED or CANCELED checkout; every other outcome throws
     * PaymentFailedException. With queryLoop set it rereads every 2000 ms. API and IO errors from
     * the status reads are not caught here and reach the caller.
     */
    private suspend fun queryCheckoutState(
        checkoutId: String,
        queryLoop: Boolean
    ): CheckoutStateReturn {
        // Without the loop, the 1000 ms limit is shorter than the 2000 ms wait, so a non-final
        // first read always runs into the timeout.
        val timeoutMillis = if (queryLoop) transactionTimeoutMillis else 1000L
        // Stays empty if no read finishes before the timeout; an empty status matches no branch
        // below and goes straight to the exception.
        var checkoutStatus = ""
        var lastResponse: GetTerminalCheckoutResponse? = null

        // withTimeoutOrNull stops polling if no final status arrives in time, leaving the last
        // status read for the handling below.
        withTimeoutOrNull(timeoutMillis.toDouble().toDuration(DurationUnit.MILLISECONDS)) {
            while (checkoutStatus !in listOf("CANCELED", "COMPLETED")) {
                val resp = withContext(Dispatchers.IO) {
                    squareClient.terminalApi.getTerminalCheckout(checkoutId)
                }
                // lastResponse always holds the response whose status ended the loop, which is
                // what the returned pair carries.
                checkoutStatus = resp.checkout.status
                lastResponse = resp
                // The wait comes after each read that did not return a final status.
                if (checkoutStatus !in listOf("CANCELED", "COMPLETED")) delay(2000)
            }
        }

        // Example: a sale still IN_PROGRESS when the timeout hits takes the third branch, gets a
        // cancel request, and the method then throws; any other status, or an empty one, skips
        // straight to the throw.
        when (checkoutStatus) {
            "COMPLETED" -> return CheckoutStateReturn(CheckoutState.COMPLETED, lastResponse!!)
            "CANCELED" -> return CheckoutStateReturn(CheckoutState.CANCELED, lastResponse!!)
            "CANCEL_REQUESTED", "IN_PROGRESS", "PENDING" -> {
                // Cancel failures are only logged, so the caller still gets the
                // PaymentFailedException below rather than the API or IO error.
                try {
                    withContext(Dispatchers.IO) {
                        squareClient.terminalApi.cancelTerminalCheckout(checkoutId)
                    }
                } catch (e: ApiException) {
                    LOG.error(e.message, e)
                } catch (e: IOException) {
                    LOG.error(e.message, e)
                }
            }
        }
        throw PaymentFailedException("Something went wrong when receiving payment status on the pos.")
    }

    /**
     * Returns the first known refund status, PENDING included, so the loop runs only while Square
     * reports a status outside the four handled ones.
     */
    private suspend fun queryRefundState(
        refundId: String
    ): RefundState {
        // Polls the refund status until Square reports a final state or the timeout expires
        val refundState = withTimeoutOrNull(transactionTimeoutMillis.toDouble().toDuration(DurationUnit.MILLISECONDS)) {
            try {
                while (true) {
                    val status = withContext(Dispatchers.IO) {
                        squareClient.refundsApi.getPaymentRefund(refundId).refund.status
                    }
                    when (status) {
                        "REJECTED" -> return@withTimeoutOrNull RefundState.REJECTED
                        "PENDING" -> return@withTimeoutOrNull RefundState.PENDING
                        "COMPLETED" -> return@withTimeoutOrNull RefundState.COMPLETED
                        "FAILED" -> return@withTimeoutOrNull RefundState.FAILED
                    }
                    delay(SQUARE_REFUND_POLLING_INTERVAL)
                }
            } catch (ex: ApiException) {
                // API and IO errors are logged and rethrown as PaymentFailedException, which
                // authorizeVoid returns as a failure.
                LOG.error(ex.message, ex)
                throw PaymentFailedException(
                    "Something went wrong when " +
                            "receiving payment status on the pos. Please cancel the Payment on the terminal", ex
                )
            } catch (ex: IOException) {
                LOG.error(ex.message, ex)
                throw PaymentFailedException(
                    "Something went wrong when " +
                            "receiving payment status on the pos. Please cancel the Payment on the terminal", ex
                )
            }
        }

        // withTimeoutOrNull gives null on timeout, so this check passes only when a status was
        // actually read.
        if (refundState is RefundState) return refundState

        throw PaymentFailedException(
            "Something went wrong when " +
                    "receiving payment status on the pos. Please cancel the Payment on the terminal"
        )
    }

    /**
     * The SquareClient is passed in from outside and is not closed here.
     */
    override suspend fun close() {
    }
}
