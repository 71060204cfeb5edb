/*
 * Takes card sales and refunds on a Square terminal through the Square SDK. A sale creates a
 * terminal checkout and then polls its status until it is cancelled or completed or the configured
 * timeout passes. A void checks the original checkout once, refunds its first payment and polls
 * that refund's status. Blocking SDK calls run on Dispatchers.IO, and in both flows ApiException,
 * IOException and PaymentFailedException come back as failure results instead of being thrown. The
 * other authorize and run operations and abortCurrentWorkflow return a failure carrying
 * NotImplementedError, and a non-blank deviceId is required before any sale or void.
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
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import net.selsania.korona.pos.payment.misc.Currency
import net.selsania.korona.pos.payment.misc.EbtType
import net.selsania.korona.pos.payment.misc.EventListener
import net.selsania.korona.pos.payment.misc.Payment.Authorization
import net.selsania.korona.pos.payment.misc.Payment.Authorization.TransactionType
import net.selsania.korona.pos.payment.misc.Payment.PrintDocument
import net.selsania.korona.pos.payment.misc.ProcessingResult
import net.selsania.korona.pos.payment.misc.model.PaymentFailedException
import net.selsania.korona.pos.payment.misc.util.toKotlinBigInteger
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.io.IOException
import java.util.UUID
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * transactionTimeoutMillis caps the polling of a sale's checkout and of a refund, and deviceId
 * picks the terminal that receives each checkout.
 */
public class SquarePaymentCreditAuthorizationTerminalDevice(
  val squareClient: SquareClient,
  val transactionTimeoutMillis: Long,
  val deviceId: String,
  val locationId: String
) : CreditAuthorizationTerminalDevice {
  val LOG: Logger =
      LoggerFactory.getLogger(SquarePaymentCreditAuthorizationTerminalDevice::class.java)

  /**
   * Not supported here: returns a failure carrying NotImplementedError without contacting Square,
   * as do authorizeAdjustment and authorizeTip.
   */
  override suspend fun authorizeFinalize(
    amountCent: BigInteger,
    originalTransactionNumber: String,
    originalApprovalCode: String?,
    originalSlipNumber: String?,
    accountNumber: String?,
    currency: Currency,
    eventListener: EventListener?
  ): ProcessingResult<Authorization> =
      ProcessingResult.failure(NotImplementedError())

  override suspend fun authorizeAdjustment(
    tipAmountCent: BigInteger,
    originalTransactionNumber: String,
    currency: Currency,
    originalApprovalCode: String?,
    originalSlipNumber: String?,
    accountNumber: String?,
    originalAmountCent: BigInteger?,
    eventListener: EventListener?
  ): ProcessingResult<Authorization> =
      ProcessingResult.failure(NotImplementedError())

  /**
   * Creates a checkout on the terminal and waits until the terminal completes or cancels it, or
   * until the timeout. The success result is built from the create response, not from the polled
   * status response.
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
    // Checked before any Square call, so an empty or whitespace-only id fails at once with no
    // checkout created.
    if (deviceId.isBlank()) {
      return ProcessingResult.failure(
          PaymentFailedException(
              "No device Id found. Make sure to initialize your Device first."))
    }

    // A new key on every call means that calling this method again creates a separate checkout
    // rather than repeating the first one.
    val idempotencyKey = UUID.randomUUID()
    // Only the sign is tested. For example, -500 is rejected before any network call, while 0 is
    // sent to Square as it is.
    val refund = amountCent.toJavaBigInteger().toInt() < 0
    return try {
      if (refund) {
        ProcessingResult.failure(
            PaymentFailedException("Square does not support negative amounts."))
      } else {
        // The SDK call blocks, so it runs on the IO dispatcher to keep the calling coroutine's
        // thread free.
        val response = withContext(Dispatchers.IO) {
          // The checkout gets its own random id, the invoice number as its reference, and the
          // amount in cents converted to Long.
          squareClient.terminalApi.createTerminalCheckout(
              CreateTerminalCheckoutRequest.Builder(
                  idempotencyKey.toString(),
                  TerminalCheckout.Builder(
                      Money.Builder()
                          .amount(amountCent.toJavaBigInteger().toLong())
                          .currency(currency.currencyCode)
                          .build(),
                      DeviceCheckoutOptions.Builder(deviceId).build()
                  ).id(UUID.randomUUID().toString()).referenceId(invoiceNumber).build()
              ).build()
          )
        }
        // In loop mode this waits up to transactionTimeoutMillis. A timeout or any status other
        // than the two handled here throws PaymentFailedException, which the catch below turns
        // into a failure.
        when (queryCheckoutState(response.checkout.id, true).checkoutState) {
          // A cancelled checkout is returned as a failure result.
          CheckoutState.CANCELED -> ProcessingResult.failure(PaymentFailedException(
              "The transaction was cancelled by the device"))

          // Approval code and transaction number both derive from the checkout id. For an id "abc"
          // the approval code is "APPROVAL:abc". The slip number holds the terminal's device id.
          CheckoutState.COMPLETED -> ProcessingResult.success(
              Authorization(
                  terminalId = response.checkout.appId,
                  approvalCode = "APPROVAL:${response.checkout.id}",
                  localTransactionDateTime = Clock.System.now(),
                  isSignatureRequired = false,
                  amountCent = response.checkout.amountMoney.amount.toBigInteger().toKotlinBigInteger(),
                  transactionReference = invoiceNumber,
                  slipNumber = response.checkout.deviceOptions.deviceId,
                  tipAmountCent = if (response.checkout.tipMoney != null) {
                    response.checkout.tipMoney.amount.toBigInteger().toKotlinBigInteger()
                  } else {
                    // A checkout response without tip money reports a tip of zero instead of null.
                    BigInteger.ZERO
                  },
                  transactionNumber = response.checkout.id,
                  transactionType = TransactionType.SALES
              )
          )
        }
      }
    } catch (e: ApiException) {
      LOG.error(e.message, e)
      ProcessingResult.failure(PaymentFailedException("Authorize Payment failed", e))
    } catch (e: IOException) {
      ProcessingResult.failure(PaymentFailedException("Authorize Payment failed", e))
    } catch (e: PaymentFailedException) {
      // Passed through unchanged so the caller sees the polling message, including the hint from a
      // timeout.
      ProcessingResult.failure(e)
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
  ): ProcessingResult<Authorization> =
      ProcessingResult.failure(NotImplementedError())

  /**
   * Refunds the Square checkout whose id is originalTransactionNumber, for amountCent in the given
   * currency, and waits for the refund's outcome.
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
    if (deviceId.isBlank()) {
      return ProcessingResult.failure(
          PaymentFailedException(
              "No device Id found. Make sure to initialize your Device first."))
    }

    // A fresh key per call, so each void attempt issues a new refund request.
    val idempotencyKey = UUID.randomUUID()
    return try {
      // Single status check, not a wait. A checkout that is still open ends in a failure result.
      val checkoutState = queryCheckoutState(originalTransactionNumber, false)
      // In single-check mode the status fetch is capped at one second.
      when (checkoutState.checkoutState) {
        CheckoutState.CANCELED -> ProcessingResult.failure(
            PaymentFailedException("The Square transaction was already cancelled"))

        CheckoutState.COMPLETED -> {
          // A refund needs a payment id. Only the first payment of the checkout is refunded, and a
          // checkout without payments fails here before any refund call.
          if (checkoutState.checkoutResponse.checkout.paymentIds.firstOrNull() == null) {
            return ProcessingResult.failure(
                PaymentFailedException("The Square transaction refund failed"))
          }
          // runCatching captures any exception from the refund call, so SDK and I/O errors here
          // become this failure result rather than reaching the outer catch blocks.
          val response = runCatching {
            withContext(Dispatchers.IO) {
              squareClient.refundsApi.refundPayment(
                  RefundPaymentRequest.Builder(
                      idempotencyKey.toString(),
                      Money.Builder()
                          .amount(amountCent.toJavaBigInteger().toLong())
                          .currency(currency.currencyCode)
                          .build()
                  ).paymentId(
                      checkoutState.checkoutResponse.checkout.paymentIds.firstOrNull()
                          ?: throw PaymentFailedException("The Square transaction refund failed")
                  ).build()
              )
            }
          }.getOrElse {
            return ProcessingResult.failure(
                PaymentFailedException("The Square transaction refund failed", it)
            )
          }
          // Polls the refund until Square reports a known state or the timeout throws.
          when (queryRefundState(response.refund.id)) {
            RefundState.REJECTED -> ProcessingResult.failure(
                PaymentFailedException("The refund was rejected by the device")
            )

            RefundState.FAILED -> ProcessingResult.failure(
                PaymentFailedException("The refund failed")
            )

            // A pending refund counts as success, the same as a completed one.
            RefundState.COMPLETED, RefundState.PENDING -> {
              // Figures come from the refund response. For a refund id "r1" the approval code is
              // "APPROVAL:r1". The original slip number becomes the transaction reference.
              ProcessingResult.success(
                  Authorization(
                      approvalCode = "APPROVAL:${response.refund.id}",
                      localTransactionDateTime = Clock.System.now(),
                      isSignatureRequired = false,
                      amountCent = response.refund.amountMoney.amount.toBigInteger()
                          .toKotlinBigInteger(),
                      transactionReference = originalSlipNumber,
                      slipNumber = deviceId,
                      tipAmountCent = BigInteger.ZERO,
                      transactionNumber = response.refund.id,
                      transactionType = TransactionType.SALES
                  )
              )
            }
          }
        }

        else -> {
          ProcessingResult.failure(
              PaymentFailedException(
                  "The Payment wasn't completed in the Square System yet, please try again later"))
        }
      }
    } catch (e: ApiException) {
      LOG.error(e.message, e)
      ProcessingResult.failure(PaymentFailedException("Authorize Refund failed", e))
    } catch (e: IOException) {
      LOG.error(e.message, e)
      ProcessingResult.failure(PaymentFailedException("Authorize Refund failed", e))
    } catch (e: PaymentFailedException) {
      ProcessingResult.failure(e)
    }
  }

  /**
   * Like the unsupported authorize calls, each run operation and abortCurrentWorkflow returns a
   * NotImplementedError failure.
   */
  override suspend fun runEbtBalance(type: EbtType): ProcessingResult<List<PrintDocument>> =
      ProcessingResult.failure(NotImplementedError())

  override suspend fun runConfiguration(): ProcessingResult<List<PrintDocument>> =
      ProcessingResult.failure(NotImplementedError())

  override suspend fun runDiagnosis(
    param: String,
    eventListener: EventListener?
  ): ProcessingResult<List<PrintDocument>> =
      ProcessingResult.failure(NotImplementedError())

  override suspend fun runEndOfDay(eventListener: EventListener?): ProcessingResult<List<PrintDocument>> =
      ProcessingResult.failure(NotImplementedError())

  override suspend fun runInitialization(eventListener: EventListener?): ProcessingResult<List<PrintDocument>> =
      ProcessingResult.failure(NotImplementedError())

  override suspend fun runMaintenance(param: String): ProcessingResult<List<PrintDocument>> =
      ProcessingResult.failure(NotImplementedError())

  override suspend fun runRepeatReceipt(eventListener: EventListener?): ProcessingResult<List<PrintDocument>> =
      ProcessingResult.failure(NotImplementedError())

  override suspend fun abortCurrentWorkflow(): ProcessingResult<Unit> =
      ProcessingResult.failure(NotImplementedError())

  /**
   * close, start and terminate are empty, so calling them does not touch the Square client or any
   * open checkout.
   */
  override fun close() {
  }

  override fun start() {
  }

  override fun terminate() {
  }

  /**
   * Carries the final checkout state together with the full response, so the void path can read
   * payment ids from it.
   */
  internal data class CheckoutStateReturn(
    val checkoutState: CheckoutState,
    val checkoutResponse: GetTerminalCheckoutResponse
  )

  /**
   * Only the two final outcomes are represented. Any other status ends in a PaymentFailedException
   * inside queryCheckoutState instead of a value.
   */
  internal enum class CheckoutState {
    CANCELED,
    COMPLETED,
  }

  /**
   * Fetches the refund status every 2.5 s. With a 60000 ms timeout that is at most about 24
   * fetches. An SDK or I/O error ends the loop at once with PaymentFailedException.
   */
  @Throws(PaymentFailedException::class)
  private suspend fun queryRefundState(refundId: String): RefundState {
    // The timeout bounds the whole polling loop. When it expires, withTimeoutOrNull gives null and
    // the PaymentFailedException below is thrown.
    val refundState = withTimeoutOrNull(
        transactionTimeoutMillis.toDouble().toDuration(DurationUnit.MILLISECONDS)) {
      // Poll the refund status until it reaches a known state
      while (true) {
        try {
          val status = withContext(Dispatchers.IO) {
            squareClient.refundsApi.getPaymentRefund(refundId).refund.status
          }
          // Statuses are compared as exact strings. Any other value waits 2.5 s and asks again.
          when (status) {
            "REJECTED" -> return@withTimeoutOrNull RefundState.REJECTED
            "PENDING" -> return@withTimeoutOrNull RefundState.PENDING
            "COMPLETED" -> return@withTimeoutOrNull RefundState.COMPLETED
            "FAILED" -> return@withTimeoutOrNull RefundState.FAILED
            else -> delay(2500)
          }
        } catch (e: ApiException) {
          LOG.error(e.message, e)
          throw PaymentFailedException(
              "Something went wrong when receiving payment status on the pos." +
                  " Please cancel the Payment on the terminal",
              e
          )
        } catch (e: IOException) {
          LOG.error(e.message, e)
          throw PaymentFailedException(
              "Something went wrong when receiving payment status on the pos." +
                  " Please cancel the Payment on the terminal",
              e
          )
        }
      }
    }
    // A null here means the timeout expired before a known status arrived.
    if (refundState is RefundState) {
      return refundState
    }
    throw PaymentFailedException("Something went wrong when receiving payment status on the pos." +
      " Please cancel the Payment on the terminal")
  }

  /**
   * With queryLoop true, polls every 2.5 s until transactionTimeoutMillis. With false, fetches
   * once within a 1000 ms cap. If no final state is seen, it asks the terminal to cancel a
   * still-open checkout and then throws.
   */
  @Throws(PaymentFailedException::class)
  private suspend fun queryCheckoutState(
    checkoutId: String,
    queryLoop: Boolean
  ): CheckoutStateReturn {
    val timeout = if (queryLoop) {
      transactionTimeoutMillis
    } else {
      1000L
    }
    // Kept outside the timeout block so the last seen status survives the timeout. It stays empty
    // if no fetch finished, and then no cancel is sent.
    var checkoutStatus = ""
    // This block runs the status fetch once, or repeatedly in loop mode, and yields a
    // CheckoutStateReturn only for CANCELED or COMPLETED. Any other status or the timeout ends the
    // block without a result, so the code after it runs.
    val checkoutStateReturn = withTimeoutOrNull(timeout.toDouble().toDuration(DurationUnit.MILLISECONDS)) {
      do {
      try {
        val checkoutResponse = withContext(Dispatchers.IO) {
          squareClient.terminalApi.getTerminalCheckout(checkoutId)
        }
        checkoutStatus = checkoutResponse.checkout.status
        when (checkoutStatus) {
          "CANCELED" -> return@withTimeoutOrNull CheckoutStateReturn(
              CheckoutState.CANCELED,
              checkoutResponse
          )
          "COMPLETED" -> return@withTimeoutOrNull CheckoutStateReturn(
              CheckoutState.COMPLETED,
              checkoutResponse
          )
        }
        // In single mode there is no delay and the do-while exits after one pass.
        if (queryLoop) delay(2500)
      } catch (e: ApiException) {
        // withTimeoutOrNull only absorbs its own timeout, so these exceptions leave the method
        // directly and skip the cancel step below.
        LOG.error(e.message, e)
        throw PaymentFailedException("Something went wrong when receiving payment status on the" +
          " pos.", e)
      } catch (e: IOException) {
        LOG.error(e.message, e)
        throw PaymentFailedException("Something went wrong when receiving payment status on the" +
          " pos.", e)
      }
      } while (queryLoop)
    }
    if (checkoutStateReturn is CheckoutStateReturn) {
      return checkoutStateReturn
    }
    // A checkout that is still open gets cancelled on the terminal before failing
    when (checkoutStatus) {
      "CANCEL_REQUESTED", "IN_PROGRESS", "PENDING" -> {
        // Cancel errors are only logged, so the PaymentFailedException below is still thrown with
        // the status-failure message.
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
    throw PaymentFailedException("Something went wrong when receiving payment status on the" +
      " pos.")
  }

  /**
   * Mirrors the four refund status strings that end the polling loop in queryRefundState.
   */
  private enum class RefundState {
    COMPLETED,
    FAILED,
    PENDING,
    REJECTED
  }
}
