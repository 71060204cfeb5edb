/*
 * Describes a payment method as a kotlinx.serialization data object, with nested reference types
 * and a payment-service block decoded as sub-objects. Every property is nullable and defaults to
 * null, so a payload that omits a key still decodes and that field simply reads null. The three
 * BigDecimal amounts are encoded with KotlinBigDecimalSerializer.
 */
package net.selsania.korona.pos.next.api.client.app.model

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.UUID
import net.selsania.korona.pos.next.model.app.message.serialize.KotlinBigDecimalSerializer

/**
 * PaymentMethod schema
 */

@SerialName("PaymentMethod")
@Serializable
data class PaymentMethodSchema(
    val active: Boolean? = null,
    @Serializable(with = KotlinBigDecimalSerializer::class)
    val allowedBalanceDifference: BigDecimal? = null,
    val attachPaymentTerminalDataToReceipt: Boolean? = null,
    val balance: Boolean? = null,
    val category: Category? = null,
    val changeDue: Boolean? = null,
    val currency: Currency? = null,
    val forceCustomerNumber: Boolean? = null,
    val forcePrint: Boolean? = null,
    val id: UUID? = null,
    @Serializable(with = KotlinBigDecimalSerializer::class)
    val maxPaymentSum: BigDecimal? = null,
    @Serializable(with = KotlinBigDecimalSerializer::class)
    val minimumReceiptAmount: BigDecimal? = null,
    val name: String? = null,
    val number: String? = null,
    val paymentService: PaymentService? = null,
    val payout: Boolean? = null,
    val printCopies: Int? = null,
    val revenueAccount: RevenueAccount? = null,
    val revision: Long? = null,
    val tag: Tag? = null,
    val useCashDrawer: Boolean? = null
) {

    /**
     * Category, Currency, RevenueAccount and Tag share the same optional id, name and number
     * shape, and each absent key reads as null.
     */
    @SerialName("Category")
    @Serializable
    data class Category(
        val id: UUID? = null,
        val name: String? = null,
        val number: String? = null,
    )
    @SerialName("Currency")
    @Serializable
    data class Currency(
        val id: UUID? = null,
        val name: String? = null,
        val number: String? = null,
    )
    /**
     * Groups the processing settings: parameter is a plain string that this schema does not
     * structure further, and either enum stays null when its key is missing.
     */
    @SerialName("PaymentService")
    @Serializable
    data class PaymentService(
        val parameter: String? = null,
        val processingMode: ProcessingModeEnum? = null,
        val type: TypeEnum? = null,
    ) {

        enum class ProcessingModeEnum {
            @SerialName("DEFAULT_PAYMENT_PROCESSING")
            DEFAULT_PAYMENT_PROCESSING,

            @SerialName("GENIUS")
            GENIUS,

            @SerialName("NONE")
            NONE,

            @SerialName("PRE_AUTH")
            PRE_AUTH,

            @SerialName("WEB_KEYED")
            WEB_KEYED,

            @SerialName("WEB_SWIPED")
            WEB_SWIPED
        }

        enum class TypeEnum {
            @SerialName("CASH")
            CASH,

            @SerialName("CREDIT_AUTHORIZATION_TERMINAL")
            CREDIT_AUTHORIZATION_TERMINAL,

            @SerialName("KORONA_PREPAID")
            KORONA_PREPAID,

            @SerialName("MERCHANTWARE")
            MERCHANTWARE,

            @SerialName("MERCURY")
            MERCURY
        }
    }
    /**
     * Uses the same id, name and number shape as Category.
     */
    @SerialName("RevenueAccount")
    @Serializable
    data class RevenueAccount(
        val id: UUID? = null,
        val name: String? = null,
        val number: String? = null,
    )
    /**
     * Uses the same id, name and number shape as Category.
     */
    @SerialName("Tag")
    @Serializable
    data class Tag(
        val id: UUID? = null,
        val name: String? = null,
        val number: String? = null,
    )

}
