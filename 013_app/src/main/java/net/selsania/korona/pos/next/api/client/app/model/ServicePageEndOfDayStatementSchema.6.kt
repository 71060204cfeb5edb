package net.selsania.korona.pos.next.api.client.app.model

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.api.client.app.serialize.KotlinBigDecimalSerializer

/*
 * Schema of the end-of-day statement on the service page, with its nested
 * result, summary, cashier and receipt types.
 */
@Serializable
@SerialName("ServicePageEndOfDayStatement")
class ServicePageEndOfDayStatementSchema {
    /**
     * Each nested class carries a short serial name of its own, not one built from the outer
     * classes.
     */
    @Serializable
    @SerialName("Results")
    class Results {
        @Serializable
        @SerialName("Summaries")
        class Summaries {
            /**
             * A cashier without receipts decodes with receipts set to null.
             */
            @Serializable
            @SerialName("Cashiers")
            data class Cashiers(
                val receipts: Receipts? = null,
            ) {
                /**
                 * Same rule as Receipts: count is required, amount is optional.
                 */
                @Serializable
                @SerialName("CancelledReceipts")
                data class CancelledReceipts(
                    @Serializable(with = KotlinBigDecimalSerializer::class)
                    @SerialName("amount")
                    val amount: BigDecimal? = null,

                    @Serializable(with = KotlinBigDecimalSerializer::class)
                    @SerialName("count")
                    val count: BigDecimal,
                )

                /**
                 * count has no default, so decoding fails when the field is missing; amount may be
                 * left out and then stays null. Both go through KotlinBigDecimalSerializer instead
                 * of a built-in numeric type.
                 */
                @Serializable
                @SerialName("Receipts")
                data class Receipts(
                    @Serializable(with = KotlinBigDecimalSerializer::class)
                    @SerialName("amount")
                    val amount: BigDecimal? = null,

                    @Serializable(with = KotlinBigDecimalSerializer::class)
                    @SerialName("count")
                    val count: BigDecimal,
                )
            }
        }
    }
}
