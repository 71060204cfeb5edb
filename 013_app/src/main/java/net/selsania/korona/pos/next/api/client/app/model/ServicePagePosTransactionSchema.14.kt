package net.selsania.korona.pos.next.api.client.app.model

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import kotlinx.serialization.Required
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.UUID
import net.selsania.korona.pos.next.api.client.app.serialize.KotlinBigDecimalSerializer

@Serializable
@SerialName("ServicePagePosTransaction")
class ServicePagePosTransactionSchema {

    /**
     * Every constructor parameter here lacks a default, so all four keys must appear when
     * decoding. manualDiscounts and sales may be null but not absent, unlike in Sales, where the
     * omitted lists default to null.
     */
    @Serializable
    @SerialName("Results")
    class Results(

        val id: UUID,

        val manualDiscounts: List<ManualDiscountSchema>?,

        val sales: List<Sales>?,

        val total: Total,

    ) {
        /**
         *
         * @param promotion promotion
         */
        @Serializable
        @SerialName("PromotionApplications")
        data class PromotionApplications(

            @Serializable(KotlinBigDecimalSerializer::class)
            @Required
            val discountAmount: BigDecimal,

            val promotion: IdentifierSchema,

            ) {

        }

        /**
         *
         * @param additionalSales [additionalSales] optional
         * @param additionalSalesVisibility additionalSalesVisibility
         * @param id id
         * @param manualDiscounts [manualDiscounts] optional
         * @param sale sale
         * @param total total
         */
        @Serializable
        @SerialName("Sales")
        data class Sales(

            val additionalSales: List<AdditionalSales>? = null,

            val additionalSalesVisibility: AdditionalSalesVisibilityEnum? = null,

            @Required
            val id: UUID,

            val manualDiscounts: List<ManualDiscountSchema>? = null,

            @Required
            val sale: Sale,

            @Required
            val total: Total,

            ) {

            /**
             * Values: HIDDEN,HIDE_PRICE,HIDE_QUANTITY_AND_PRICE,VISIBLE
             */
            enum class AdditionalSalesVisibilityEnum {

                /**
                 * The explicit serial names pin the wire strings, so renaming a Kotlin constant
                 * does not change the JSON. A string matching no constant fails decoding with a
                 * SerializationException.
                 */
                @SerialName(value = "HIDDEN")
                HIDDEN,

                @SerialName(value = "HIDE_PRICE")
                HIDE_PRICE,

                @SerialName(value = "HIDE_QUANTITY_AND_PRICE")
                HIDE_QUANTITY_AND_PRICE,

                @SerialName(value = "VISIBLE")
                VISIBLE,

                ;

            }

        }

    }

}
