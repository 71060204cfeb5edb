package net.selsania.korona.pos.next.api.client.app.model

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.api.client.app.serialize.KotlinBigDecimalSerializer

/**
 * Holds no properties and only groups the nested types; its serial name drops the Schema suffix
 * that the Kotlin class name carries.
 */
@Serializable
@SerialName(value = "ServicePageEndOfDayStatement")
class ServicePageEndOfDayStatementSchema(
) {

    @Serializable
    @SerialName(value = "Results")
    class Results(
    ) {

        @Serializable
        @SerialName(value = "Summaries")
        class Summaries() {

            /**
             * Every field defaults to null, so a payload that omits a key still decodes, and the
             * value then reads as null rather than zero.
             */
            @Serializable
            @SerialName(value = "CustomerGroups")
            data class CustomerGroups(
                /**
                 * is an object which allows to identify an individual customer group
                 */
                @SerialName(value = "customerGroup")
                val customerGroup: IdentifierSchema? = null,
                /**
                 * is the total of the discount amounts used to compute the revenue
                 */
                @Serializable(with = KotlinBigDecimalSerializer::class)
                @SerialName(value = "discountAmount")
                val discountAmount: BigDecimal? = null,
                /**
                 * is the total of the item quantities
                 */
                @Serializable(with = KotlinBigDecimalSerializer::class)
                @SerialName(value = "items")
                val items: BigDecimal? = null,
                /**
                 * is the total revenue grouped by the customer group
                 */
                @Serializable(with = KotlinBigDecimalSerializer::class)
                @SerialName(value = "revenue")
                val revenue: BigDecimal? = null,
            ){
                /**
                 * The empty companion object lets extension functions be called as
                 * CustomerGroups.name().
                 */
                companion object
            }

            companion object
        }

        companion object
    }
}
