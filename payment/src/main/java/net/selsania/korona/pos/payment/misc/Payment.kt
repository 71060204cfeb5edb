package net.selsania.korona.pos.payment.misc

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import com.ionspin.kotlin.bignum.integer.BigInteger
import kotlinx.datetime.Instant

/**
 * A payment.
 *
 * @property authorization if present this contains information from the authorization step
 * @property amount the amount of the payment
 * @property inputAmount the amount as entered by the user
 * @property currency the currency that was used for the payment
 * @property paymentMethodReference the payment method of the payment
 * @property prepaidCard The prepaid card used in the payment. Can be null if no prepaid card was used
 * @property transactionTime the transaction time represented by this payment
 * @property transactionToken the related transaction token (if any)
 * @property identifier an identifier for this payment
 */
data class Payment(
    val authorization: Authorization? = null,
    val amount: BigDecimal,
    val inputAmount: BigDecimal,
    val currency: CurrencyReference,
    val paymentMethodReference: PaymentMethodReference,
    val prepaidCard: PrepaidCardReference? = null,
    val transactionTime: Instant,
    val transactionToken: String? = null,
    val identifier: Any
) {
    data class PrintDocument(
        val lines: List<PrintableLine>,
        val documentType: DocumentType
    ) {
        enum class DocumentType {
            MERCHANT_RECEIPT,
            CUSTOMER_RECEIPT,
            OTHER;

            /**
             * Builds a document of this type from the given lines, so CUSTOMER_RECEIPT.of(lines)
             * equals PrintDocument(lines, CUSTOMER_RECEIPT).
             */
            fun of(lines: List<PrintableLine>) = PrintDocument(lines, this)
        }

        /**
         * Sealed, so Barcode and PrintLine are the only implementations and a when over a
         * PrintableLine can be exhaustive without an else branch.
         */
        sealed interface PrintableLine {
            val line: String
            val doubleWidth: Boolean
            val doubleHeight: Boolean
            val barcode: Barcode?
        }

        /**
         * A barcode is itself a printable line, so it can sit in a document's lines alongside
         * plain text; its own barcode defaults to null.
         */
        data class Barcode(
            override val line: String,
            override val doubleWidth: Boolean,
            override val doubleHeight: Boolean,
            override val barcode: Barcode? = null
        ): PrintableLine

        data class PrintLine(
            override val line: String,
            override val doubleWidth: Boolean,
            override val doubleHeight: Boolean,
            override val barcode: Barcode? = null
        ): PrintableLine
    }

    /**
     * Amounts named with Cent are whole BigInteger cents, unlike the BigDecimal amounts of
     * Payment. Tip and fee default to zero rather than null, while settledAmountCent stays null
     * when not reported.
     */
    data class Authorization(
        val accountNumber: String? = null,
        val additionalSecurityInformation: String? = null,
        val approvalCode: String? = null,
        val cardCompanyId: String? = null,
        val cardCompanyName: String? = null,
        val dateTime: Instant,
        val final: Boolean,
        val settledAmountCent: BigInteger? = null,
        val slipNumber: String? = null,
        val terminalId: String? = null,
        val tipAmountCent: BigInteger = BigInteger.ZERO,
        val transactionNumber: String? = null,
        val transactionType: TransactionType,
        val remainingCardAmount: BigInteger? = null,
        val printDocuments: List<PrintDocument> = listOf(),
        val refData: String? = null,
        val refNumber: String? = null,
        val processData: String? = null,
        val signatureData: String? = null,
        val feeAmountCent: BigInteger = BigInteger.ZERO
    ) {
        enum class TransactionType {
            PRE_AUTH,
            REFUND,
            SALES,
            VOID
        }
    }
}
