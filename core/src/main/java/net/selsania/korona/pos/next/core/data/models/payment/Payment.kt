/*
 * Models one payment on a sales transaction and converts it to and from the apiv3 payment model
 * and into the calculations model. fromApiv3 resolves the currency and payment method references
 * against the master-data database, using placeholder models when useFallback is set. toApiv3
 * rebuilds terminal receipts from the authorization's print documents when they exist. Two
 * payments can be merged by summing their amounts if neither carries external references, an
 * authorization, receipts or a token, and both share payment method, currency and prepaid card.
 * reverse negates the amounts, and reverseWithService passes that negated copy to the payment
 * method's service.
 */
package net.selsania.korona.pos.next.core.data.models.payment

import cloud.apiv3.model.ModelReference
import cloud.apiv3.model.PaymentTerminalReceipt
import cloud.apiv3.model.PrepaidCard
import cloud.apiv3.model.TerminalReceiptPrintLine
import cloud.apiv3.model.serializer.BigDecimalSerializer
import cloud.apiv3.model.serializer.OffsetDateTimeSerializer
import cloud.apiv3.model.serializer.UUIDSerializer
import java.math.BigDecimal
import java.time.OffsetDateTime
import java.util.UUID
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.calculations.core.receipt.Payment as CalcPayment
import net.selsania.korona.pos.calculations.core.receipt.createPayment
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.Currency
import net.selsania.korona.pos.next.core.data.models.InternalProducer
import net.selsania.korona.pos.next.core.data.models.base.Apiv3Converter
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable
import net.selsania.korona.pos.next.core.data.models.base.ToCalculationsConvertable
import net.selsania.korona.pos.next.core.devices.payment.CreditAuthorizationTerminalDevice
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.exceptions.PaymentFailedException
import net.selsania.korona.pos.next.core.utils.extensions.truncateForStudio
import net.selsania.korona.pos.next.core.utils.extensions.whenContains
import net.selsania.korona.pos.next.model.core.MessageKey

/**
 * temporaryExternalReferences, internalProducers and id are never written by toApiv3, and
 * fromApiv3 leaves the first two at their defaults, so they survive only within this model.
 */
@Serializable
data class Payment(
    @Serializable(with = BigDecimalSerializer::class) val amount: BigDecimal = BigDecimal.ZERO,
    val currency: Currency? = null,
    val temporaryExternalReferences: Map<String, String> = emptyMap(),
    val externalReferences: Map<String, String> = emptyMap(),
    @Serializable(with = BigDecimalSerializer::class) val inputAmount: BigDecimal? = null,
    val paymentMethod: PaymentMethod,
    val paymentTerminalReceipts: List<PaymentTerminalReceipt> = emptyList(),
    val prepaidCard: PrepaidCard? = null,
    @Serializable(with = OffsetDateTimeSerializer::class) val transactionTime: OffsetDateTime,
    val transactionToken: String? = null,
    val authorization: CreditAuthorizationTerminalDevice.Authorization? = null,
    val internalProducers: List<InternalProducer> = emptyList(),
    @Serializable(with = UUIDSerializer::class) val id: UUID,
) : ToApiv3Convertable<cloud.apiv3.model.Payment>, ToCalculationsConvertable<CalcPayment> {
    /**
     * Delegates to the companion converter, so both conversion paths share one mapping.
     */
    override fun toApiv3() = Payment.toApiv3(this)

    /**
     * A payment can only be merged when it carries no external references, authorization,
     * terminal receipts or transaction token.
     */
    private fun canMerge() =
        externalReferences.isEmpty()
                && authorization == null
                && paymentTerminalReceipts.isEmpty()
                && transactionToken == null

    /**
     * Both payments must pass the private check. Matching is by id and card number, so two
     * payments with no currency, or with no prepaid card, count as equal on that field because
     * null equals null.
     */
    fun canMerge(other: Payment) =
        canMerge() && other.canMerge()
                && paymentMethod.id == other.paymentMethod.id
                && currency?.id == other.currency?.id
                && prepaidCard?.cardNumber == other.prepaidCard?.cardNumber

    /**
     * merge does not check canMerge itself, and every other field, including id, comes from this
     * payment. For inputAmount, 5 and 3 give 8, 5 and null give 5, null and 3 give 3, and null and
     * null stay null.
     */
    fun merge(other: Payment): Payment = copy(
        amount = amount.add(other.amount),
        inputAmount = inputAmount?.add(other.inputAmount ?: BigDecimal.ZERO) ?: other.inputAmount,
        transactionTime = OffsetDateTime.now().truncateForStudio(),
    )

    /**
     * Passes this payment as the source together with its converted method and currency. The
     * function suspends because those conversions do.
     */
    override suspend fun toCalculations(posNext: PosNext): CalcPayment =
        createPayment(
            this,
            amount,
            paymentMethod.toCalculations(posNext),
            transactionTime,
            currency?.toCalculations(posNext),
        )

    /**
     * An amount of 12.50 becomes -12.50. The id is kept by copy, so the reversal shares the
     * original's id. The time is set to now without truncateForStudio, which toApiv3 applies later
     * on export.
     */
    fun reverse() = copy(
        amount = amount.negate(),
        inputAmount = inputAmount?.negate(),
        transactionTime = OffsetDateTime.now(),
    )

    suspend fun reverseWithService(
        posNext: PosNext,
        salesTransaction: SalesTransaction
    ): Result<Payment> {
        // If the method has no payment service, the service has no type, or the type resolves to
        // null, the call fails with PAYMENT_REVERSAL_FAILED and no reversal is sent.
        val paymentService =
            paymentMethod.paymentService?.type?.toPaymentService(posNext) ?: return Result.failure(
                NextException(
                    MessageKey.PAYMENT_REVERSAL_FAILED
                )
            )
        val reversalPayment = reverse()
        // The service receives the negated copy and the original. A success value is returned
        // unchanged, and a failure is wrapped in PaymentFailedException with the original error as
        // its cause.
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

    companion object : Apiv3Converter<Payment, cloud.apiv3.model.Payment> {
        override fun fromApiv3(
            input: cloud.apiv3.model.Payment,
            posNext: PosNext,
            useFallback: Boolean,
        ): Payment {
            // A missing amount becomes zero rather than failing the conversion.
            val amount = input.amount ?: BigDecimal.ZERO

            // Resolve the referenced currency, falling back to a placeholder model when allowed
            val currencyErrorMessage =
                "Currency needs to be present on a payment. Please update master data or contact support."
            val currencyReference = input.currency
            // Without fallback, a missing reference fails here, before any lookup is attempted.
            if (currencyReference == null && !useFallback) {
                throw NextException(currencyErrorMessage, MessageKey.GENERAL_ERROR)
            }
            // The lookup runs only when the reference has an id. It goes through
            // posNext.whenContains, and its result passes through Currency.apiConverter, so a null
            // at any step leaves resolvedCurrency null.
            val resolvedCurrency = currencyReference?.id?.let { currencyId ->
                val dao = Currency.dao
                posNext.whenContains(cloud.apiv3.model.Currency::class) { dao.getById(currencyId, posNext.masterDataDatabase) }
            }?.let { Currency.apiConverter(it, posNext, useFallback) }
            // With fallback, an unresolved currency becomes a placeholder built from the
            // reference, or from an empty ModelReference if there is none. Without fallback, a
            // reference whose id is not found throws on the next branch.
            val currency = if (resolvedCurrency == null && useFallback) {
                Currency.toFallback(currencyReference ?: ModelReference())
            } else {
                resolvedCurrency ?: throw NextException(currencyErrorMessage, MessageKey.GENERAL_ERROR)
            }

            // Resolve the referenced payment method, falling back to a placeholder model when allowed
            val paymentMethodErrorMessage =
                "Payment method needs to be present on a payment. Please update master data or contact support."
            // Follows the same rules as the currency: fail early without fallback, look up by id,
            // then use a placeholder or throw.
            val paymentMethodReference = input.paymentMethod
            if (paymentMethodReference == null && !useFallback) {
                throw NextException(paymentMethodErrorMessage, MessageKey.GENERAL_ERROR)
            }
            val resolvedPaymentMethod = paymentMethodReference?.id?.let { paymentMethodId ->
                val dao = PaymentMethod.dao
                posNext.whenContains(cloud.apiv3.model.PaymentMethod::class) { dao.getById(paymentMethodId, posNext.masterDataDatabase) }
            }?.let { PaymentMethod.apiConverter(it, posNext, useFallback) }
            val paymentMethod = if (resolvedPaymentMethod == null && useFallback) {
                PaymentMethod.toFallback(paymentMethodReference ?: ModelReference())
            } else {
                resolvedPaymentMethod ?: throw NextException(paymentMethodErrorMessage, MessageKey.GENERAL_ERROR)
            }

            // A new random id is generated on every call, so converting the same apiv3 payment
            // twice yields two payments with different ids. A missing transaction time becomes
            // now.
            return Payment(
                amount = amount,
                currency = currency,
                externalReferences = input.externalReferences ?: emptyMap(),
                inputAmount = input.inputAmount,
                paymentMethod = paymentMethod,
                paymentTerminalReceipts = input.paymentTerminalReceipts ?: emptyList(),
                prepaidCard = input.prepaidCard,
                transactionTime = input.transactionTime ?: OffsetDateTime.now(),
                transactionToken = input.transactionToken,
                id = UUID.randomUUID(),
            )
        }

        /**
         * A null currency is sent as a null reference, and the transaction time is truncated for
         * export.
         */
        override fun toApiv3(input: Payment): cloud.apiv3.model.Payment = cloud.apiv3.model.Payment(
            amount = input.amount,
            currency = input.currency?.toApiv3Reference(),
            externalReferences = input.externalReferences,
            inputAmount = input.inputAmount,
            paymentMethod = input.paymentMethod.toApiv3Reference(),
            paymentTerminalReceipts = input.authorization?.printDocuments?.map {
                // When the authorization has print documents, they replace the stored
                // paymentTerminalReceipts. A null authorization or null printDocuments falls back
                // to the stored list. Only lines of the PrintLine type are kept.
                PaymentTerminalReceipt(
                    printLines = it.printLines
                        .filter { line -> line is CreditAuthorizationTerminalDevice.Authorization.PrintDocument.PrintLine }
                        .map { l ->
                            val font = if (l.bold) TerminalReceiptPrintLine.TerminalReceiptPrintLineFontEnum.BOLD else TerminalReceiptPrintLine.TerminalReceiptPrintLineFontEnum.NORMAL
                            // The bold flag maps to BOLD, otherwise NORMAL, and the value is
                            // wrapped in an EnumWrapper under its enum name.
                            TerminalReceiptPrintLine(
                                line = l.line,
                                font = EnumWrapper(font.name, arrayOf(font), TerminalReceiptPrintLine.TerminalReceiptPrintLineFontEnum::class)
                            )
                        },
                    terminalReceiptType = when (it.type) {
                        // The customer receipt maps to the apiv3 cardholder type. The when covers
                        // all three document types with no else branch.
                        CreditAuthorizationTerminalDevice.Authorization.PrintDocument.Type.CUSTOMER_RECEIPT -> PaymentTerminalReceipt.TerminalReceiptTypeEnum.CARDHOLDER_RECEIPT
                        CreditAuthorizationTerminalDevice.Authorization.PrintDocument.Type.MERCHANT_RECEIPT -> PaymentTerminalReceipt.TerminalReceiptTypeEnum.MERCHANT_RECEIPT
                        CreditAuthorizationTerminalDevice.Authorization.PrintDocument.Type.OTHER -> PaymentTerminalReceipt.TerminalReceiptTypeEnum.OTHER
                    }.let { type -> EnumWrapper(type.name, arrayOf(type), PaymentTerminalReceipt.TerminalReceiptTypeEnum::class) }
                )
            } ?: input.paymentTerminalReceipts,
            prepaidCard = input.prepaidCard,
            transactionTime = input.transactionTime.truncateForStudio(),
            transactionToken = input.transactionToken,
        )
    }
}
