/*
 * Models a single payment on a sales transaction and converts it between the cloud API model, this
 * local model and the calculations model. The companion builds incoming payments by looking up
 * their currency and payment method references in the local stores. When useFallback is set, it
 * uses placeholder objects for unresolved references. For outgoing payments, it turns those
 * objects back into references. A payment can be merged with another that carries no external or
 * terminal state and matches it on method, currency and prepaid card number. A payment can also be
 * reversed, either directly or through its method's payment service.
 */
package net.selsania.korona.pos.next.core.data.models.payment

import cloud.apiv3.model.ModelReference
import cloud.apiv3.model.PaymentTerminalReceipt
import cloud.apiv3.model.PrepaidCard
import cloud.apiv3.model.serializer.BigDecimalSerializer
import cloud.apiv3.model.serializer.OffsetDateTimeSerializer
import cloud.apiv3.model.serializer.UUIDSerializer
import java.math.BigDecimal
import java.time.OffsetDateTime
import java.util.UUID
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.calculations.core.receipt.Payment as CalculationsPayment
import net.selsania.korona.pos.calculations.core.receipt.createPayment
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.Currency
import net.selsania.korona.pos.next.core.data.models.base.Apiv3Converter
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable
import net.selsania.korona.pos.next.core.data.models.base.ToCalculationsConvertable
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.devices.payment.CreditAuthorizationTerminalDevice
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.exceptions.PaymentFailedException
import net.selsania.korona.pos.next.core.utils.extensions.truncateForStudio
import net.selsania.korona.pos.next.core.utils.extensions.whenContains
import net.selsania.korona.pos.next.model.core.MessageKey

/**
 * The class is immutable: merge and reverse return modified copies. The
 * temporaryExternalReferences, authorization and id properties never pass through the API
 * conversions in either direction.
 */
@Serializable
data class Payment(

    @Serializable(BigDecimalSerializer::class)
    val amount: BigDecimal = BigDecimal.ZERO,

    val currency: Currency? = null,

    val temporaryExternalReferences: Map<String, String> = emptyMap(),

    val externalReferences: Map<String, String> = emptyMap(),

    @Serializable(BigDecimalSerializer::class)
    val inputAmount: BigDecimal? = null,

    val paymentMethod: PaymentMethod,

    val paymentTerminalReceipts: List<PaymentTerminalReceipt> = emptyList(),

    val prepaidCard: PrepaidCard? = null,

    @Serializable(OffsetDateTimeSerializer::class)
    val transactionTime: OffsetDateTime,

    val transactionToken: String? = null,

    val authorization: CreditAuthorizationTerminalDevice.Authorization? = null,

    @Serializable(UUIDSerializer::class) val id: UUID,
) : ToApiv3Convertable<cloud.apiv3.model.Payment>, ToCalculationsConvertable<CalculationsPayment> {
    companion object : Apiv3Converter<Payment, cloud.apiv3.model.Payment> {
        /**
         * For each of currency and payment method, there are three outcomes. A reference that
         * resolves locally is used. Otherwise, with useFallback set, a placeholder is used.
         * Otherwise the method throws NextException with GENERAL_ERROR.
         */
        override fun fromApiv3(
            input: cloud.apiv3.model.Payment,
            posNext: PosNext,
            useFallback: Boolean
        ): Payment {
            val currencyErrorMessage =
                "Currency needs to be present on a payment. Please update master data or contact support."
            val currencyReference = input.currency
            // Without fallback, a missing reference fails here straight away. With fallback, it
            // continues to the placeholder branch below.
            if (currencyReference == null && !useFallback) {
                throw NextException(currencyErrorMessage, MessageKey.GENERAL_ERROR)
            }
            // resolve the referenced currency from the local store, if it is known there
            val resolvedCurrency = currencyReference?.id?.let { currencyId ->
                val currencyDao = Currency.dao
                // If the lookup yields a stored currency, it is converted with the same
                // useFallback flag. A null reference id skips the lookup entirely.
                posNext.whenContains(cloud.apiv3.model.Currency::class) { currencyDao.get(currencyId) }
                    ?.let { Currency.apiConverter(it, posNext, useFallback) }
            }
            // A reference that is present but unknown locally ends up here too. It throws without
            // fallback, or becomes a placeholder with it. A null reference becomes a placeholder
            // built from an empty ModelReference.
            val mappedCurrency = if (resolvedCurrency == null && useFallback) {
                Currency.toFallback(currencyReference ?: ModelReference())
            } else {
                resolvedCurrency ?: throw NextException(currencyErrorMessage, MessageKey.GENERAL_ERROR)
            }

            val paymentMethodErrorMessage =
                "Payment method needs to be present on a payment. Please update master data or contact support."
            val paymentMethodReference = input.paymentMethod
            if (paymentMethodReference == null && !useFallback) {
                throw NextException(paymentMethodErrorMessage, MessageKey.GENERAL_ERROR)
            }
            // resolve the referenced payment method from the local store, if it is known there
            val resolvedPaymentMethod = paymentMethodReference?.id?.let { paymentMethodId ->
                val paymentMethodDao = PaymentMethod.dao
                posNext.whenContains(cloud.apiv3.model.PaymentMethod::class) {
                    paymentMethodDao.get(paymentMethodId)
                }?.let { PaymentMethod.apiConverter(it, posNext, useFallback) }
            }
            // This mirrors the currency logic above. For example, with useFallback false, a
            // reference whose id is absent from the store throws paymentMethodErrorMessage.
            val mappedPaymentMethod = if (resolvedPaymentMethod == null && useFallback) {
                PaymentMethod.toFallback(paymentMethodReference ?: ModelReference())
            } else {
                resolvedPaymentMethod ?: throw NextException(paymentMethodErrorMessage, MessageKey.GENERAL_ERROR)
            }

            // A missing amount becomes zero and a missing transaction time becomes the current
            // time. The id is always a fresh random UUID, so converting the same API payment twice
            // yields two distinct ids.
            return Payment(
                amount = input.amount ?: BigDecimal.ZERO,
                currency = mappedCurrency as Currency,
                externalReferences = input.externalReferences ?: emptyMap(),
                inputAmount = input.inputAmount,
                paymentMethod = mappedPaymentMethod as PaymentMethod,
                paymentTerminalReceipts = input.paymentTerminalReceipts ?: emptyList(),
                prepaidCard = input.prepaidCard,
                transactionTime = input.transactionTime ?: OffsetDateTime.now(),
                transactionToken = input.transactionToken,
                id = UUID.randomUUID(),
            )
        }

        /**
         * Currency and payment method are sent only as references, and the transaction time is
         * passed through truncateForStudio first.
         */
        override fun toApiv3(input: Payment): cloud.apiv3.model.Payment {
            return cloud.apiv3.model.Payment(
                amount = input.amount,
                currency = input.currency?.toApiv3Reference(),
                externalReferences = input.externalReferences,
                inputAmount = input.inputAmount,
                paymentMethod = input.paymentMethod.toApiv3Reference(),
                paymentTerminalReceipts = input.paymentTerminalReceipts,
                prepaidCard = input.prepaidCard,
                transactionTime = input.transactionTime.truncateForStudio(),
                transactionToken = input.transactionToken,
            )
        }

    }


    override fun toApiv3(): cloud.apiv3.model.Payment = Companion.toApiv3(this)

    // only payments without any external or terminal state may be merged
    private fun canMerge(): Boolean = externalReferences.isEmpty() && authorization == null
        && paymentTerminalReceipts.isEmpty() && transactionToken == null
    /**
     * Both payments must be free of external references, authorization, terminal receipts and
     * transaction token. For example, two payments of 5.00 and 3.00 with the same method and
     * currency and no card qualify. They stop qualifying once either has a transactionToken. Two
     * payments without a prepaid card match, since both card numbers are null.
     */
    fun canMerge(other: Payment): Boolean = canMerge() && other.canMerge()
        && this.paymentMethod.id == other.paymentMethod.id
        && this.currency?.id == other.currency?.id
        && this.prepaidCard?.cardNumber == other.prepaidCard?.cardNumber

    /**
     * The result keeps this payment's id, method, currency and references. Merging 5.00 with 3.00
     * gives 8.00. For inputAmount, both present are summed, a single present value is kept, and
     * both null stays null. The transaction time is reset to now and truncated.
     */
    fun merge(other: Payment): Payment {
        return copy(
            amount = amount + other.amount,
            inputAmount = other.inputAmount?.let { inputAmount?.add(it) ?: it } ?: inputAmount,
            transactionTime = OffsetDateTime.now().truncateForStudio()
        )
    }

    /**
     * The payment itself is passed as ref, and method and currency are converted along with it.
     */
    override suspend fun toCalculations(posNext: PosNext): CalculationsPayment {
        return createPayment(
            ref = this,
            amount = amount,
            paymentMethod = paymentMethod.toCalculations(posNext),
            transactionTime = transactionTime,
            currency = currency?.toCalculations(posNext),
        )
    }

    /**
     * The id and references stay the same, and the amounts flip sign: amount 8.00 and inputAmount
     * 10.00 become -8.00 and -10.00. The new transaction time is not truncated here, unlike in
     * merge.
     */
    fun reverse(): Payment {
        return copy(
            amount = amount.negate(),
            inputAmount = inputAmount?.negate(),
            transactionTime = OffsetDateTime.now()
        )
    }

    /**
     * Fails with PAYMENT_REVERSAL_FAILED when the payment method has no service or its type yields
     * no payment service.
     */
    suspend fun reverseWithService(
        posNext: PosNext,
        salesTransaction: SalesTransaction
    ): Result<Payment> {
        val paymentService =
            paymentMethod.paymentService?.type?.toPaymentService(posNext) ?: return Result.failure(
                NextException(
                    MessageKey.PAYMENT_REVERSAL_FAILED
                )
            )
        val reversalPayment = reverse()
        // The service receives both the negated copy and the original payment. A success is
        // returned unchanged. A failure is wrapped in PaymentFailedException, which keeps the
        // service's error as its cause.
        return paymentService.processReversal(reversalPayment, this, salesTransaction).fold(
            onSuccess = { Result.success(it) },
            onFailure = {
                Result.failure(
                    PaymentFailedException(
                        MessageKey.PAYMENT_REVERSAL_FAILED,
                        it
                    )
                )
            }
        )
    }

}
