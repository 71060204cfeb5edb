package net.selsania.korona.pos.next.api.client.app.model

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.api.client.app.serialize.KotlinBigDecimalSerializer

/**
 * This schema representing a paged list for end-of-day statements.
*/
@Serializable
@SerialName(value = "ServicePageEndOfDayStatement")
data class ServicePageEndOfDayStatementSchema (

    @SerialName(value = "results")
    val results: List<Results>? = null

) {

    /**
     * One statement in the page; summaries is null when the key is absent.
     */
    @Serializable
    @SerialName(value = "Results")
    data class Results (

        @SerialName(value = "summaries")
        val summaries: Summaries? = null

    ) {

        /**
         * Totals for one statement; taxes is null, not empty, when the key is absent.
         */
        @Serializable
        @SerialName(value = "Summaries")
        data class Summaries (

            @SerialName(value = "taxes")
            val taxes: List<Taxes>? = null

        ) {

            /**
             * One tax line of a summary. Both amounts use KotlinBigDecimalSerializer so they
             * decode as BigDecimal instead of floating point; every field defaults to null, so a
             * missing key decodes as null.
             */
            @Serializable
            @SerialName(value = "Taxes")
            data class Taxes (

                @SerialName(value = "netAmount")
                @Serializable(with = KotlinBigDecimalSerializer::class) val netAmount: BigDecimal? = null,

                @SerialName(value = "salesTax")
                val salesTax: IdentifierSchema? = null,

                @SerialName(value = "taxAmount")
                @Serializable(with = KotlinBigDecimalSerializer::class) val taxAmount: BigDecimal? = null

            )

        }

    }

}
