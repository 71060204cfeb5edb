/*
 * Holds one page of payment methods from a master-data listing as kotlinx.serialization data
 * classes. The outer class carries the paging counters and the list of entries. Each entry nests
 * reference objects for its category, currency, revenue account and tag, plus a payment-service
 * block with two enums. Every entry field is nullable with a null default, so a missing key
 * decodes to null, while a missing page field fails decoding. The three BigDecimal amounts are
 * converted through KotlinBigDecimalSerializer.
 */
package net.selsania.korona.pos.next.api.client.app.model

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.UUID
import net.selsania.korona.pos.next.model.app.message.serialize.KotlinBigDecimalSerializer

/**
 * A page of PaymentMethods.
 */
@Serializable
@SerialName(value = "MasterDataPagePaymentMethod")
data class MasterDataPagePaymentMethodSchema (

    val currentPage: Int,

    val pagesTotal: Int,

    val results: List<Results>,

    val resultsPage: Int,

    val resultsTotal: Int

) {

    /**
     * A single PaymentMethod of the page.
     */
    @Serializable
    @SerialName(value = "Results")
    data class Results (

        val active: Boolean? = null,

        @Serializable(with = KotlinBigDecimalSerializer::class)
        val allowedBalanceDifference: BigDecimal? = null,

        val attachPaymentTerminalDataToReceipt: Boolean? = null,

        val balance: Boolean? = null,

        val category: Results.Category? = null,

        val changeDue: Boolean? = null,

        val currency: Results.Currency? = null,

        val forceCustomerNumber: Boolean? = null,

        val forcePrint: Boolean? = null,

        /* Primary ID of this object */
        val id: UUID? = null,

        @Serializable(with = KotlinBigDecimalSerializer::class)
        val maxPaymentSum: BigDecimal? = null,

        @Serializable(with = KotlinBigDecimalSerializer::class)
        val minimumReceiptAmount: BigDecimal? = null,

        val name: String? = null,

        val number: String? = null,

        val paymentService: Results.PaymentService? = null,

        val payout: Boolean? = null,

        val printCopies: Int? = null,

        val revenueAccount: Results.RevenueAccount? = null,

        val revision: Long? = null,

        val tag: Results.Tag? = null,

        val useCashDrawer: Boolean? = null

    ) {

        /**
         * Category reference with optional id, name and number, so an object sent with only an id
         * still decodes.
         */
        @Serializable
        @SerialName(value = "Category")
        data class Category (

            /* Primary ID of this object */
            val id: UUID? = null,

            /* Name of this object */
            val name: String? = null,

            val number: String? = null

        )

        /**
         * Currency reference with the same three optional fields as Category; being a separate
         * type, a Category value cannot be passed where a Currency is expected.
         */
        @Serializable
        @SerialName(value = "Currency")
        data class Currency (

            /* Primary ID of this object */
            val id: UUID? = null,

            /* Name of this object */
            val name: String? = null,

            val number: String? = null

        )

        @Serializable
        @SerialName(value = "PaymentService")
        data class PaymentService (

            val parameter: String? = null,

            val processingMode: ProcessingModeEnum? = null,

            val type: TypeEnum? = null

        ) {

            /**
            * processingMode
            *
            * Values: DEFAULT_PAYMENT_PROCESSING,GENIUS,NONE,PRE_AUTH,WEB_KEYED,WEB_SWIPED
            */
            enum class ProcessingModeEnum {
            
                @SerialName(value = "DEFAULT_PAYMENT_PROCESSING")
                DEFAULT_PAYMENT_PROCESSING,
            
                @SerialName(value = "GENIUS")
                GENIUS,
            
                @SerialName(value = "NONE")
                NONE,
            
                @SerialName(value = "PRE_AUTH")
                PRE_AUTH,
            
                @SerialName(value = "WEB_KEYED")
                WEB_KEYED,
            
                /**
                 * WEB_SWIPED ends the list, so the semicolon closes the constants even though the
                 * enum declares no members after it.
                 */
                @SerialName(value = "WEB_SWIPED")
                WEB_SWIPED;
            
            }

            /**
            * type
            *
            * Values: CASH,CREDIT_AUTHORIZATION_TERMINAL,KORONA_PREPAID,MERCHANTWARE,MERCURY
            */
            enum class TypeEnum {
            
                @SerialName(value = "CASH")
                CASH,
            
                @SerialName(value = "CREDIT_AUTHORIZATION_TERMINAL")
                CREDIT_AUTHORIZATION_TERMINAL,
            
                @SerialName(value = "KORONA_PREPAID")
                KORONA_PREPAID,
            
                @SerialName(value = "MERCHANTWARE")
                MERCHANTWARE,
            
                @SerialName(value = "MERCURY")
                MERCURY;
            
            }

        }

        /**
         * Revenue account reference, shaped like Category with an optional id, name and number.
         */
        @Serializable
        @SerialName(value = "RevenueAccount")
        data class RevenueAccount (

            /* Primary ID of this object */
            val id: UUID? = null,

            /* Name of this object */
            val name: String? = null,

            val number: String? = null

        )

        /**
         * Tag reference, the last of the four identical id, name and number shapes, each field
         * defaulting to null.
         */
        @Serializable
        @SerialName(value = "Tag")
        data class Tag (

            /* Primary ID of this object */
            val id: UUID? = null,

            /* Name of this object */
            val name: String? = null,

            val number: String? = null

        )

    }

}
