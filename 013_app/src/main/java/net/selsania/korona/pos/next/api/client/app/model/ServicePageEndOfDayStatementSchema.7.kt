package net.selsania.korona.pos.next.api.client.app.model

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import net.selsania.korona.pos.next.api.client.app.serialize.KotlinBigDecimalSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("ServicePageEndOfDayStatement")
class ServicePageEndOfDayStatementSchema() {

    @Serializable
    @SerialName("Results")
    class Results {

        @Serializable
        @SerialName("Summaries")
        class Summaries() {
            @Serializable
            @SerialName("Cashiers")
            class Cashiers(
                val receipts: Receipts? = null,
                val returns: Returns? = null
            ) {
                /**
                 * A missing "count" key makes decoding fail because it has no default, while a
                 * missing "amount" leaves it null. Both are read through
                 * KotlinBigDecimalSerializer, so values stay exact decimals.
                 */
                @Serializable
                @SerialName("Returns")
                data class Returns(
                    // Amount of returns.
                    @SerialName("amount")
                    @Serializable(with = KotlinBigDecimalSerializer::class)
                    val amount: BigDecimal? = null,
                    // Count of returns.
                    @SerialName("count")
                    @Serializable(with = KotlinBigDecimalSerializer::class)
                    val count: BigDecimal
                )
                /**
                 * Same rule as Returns: "count" is required and "amount" is optional, defaulting
                 * to null.
                 */
                @Serializable
                @SerialName("VoidedReceipts")
                data class VoidedReceipts(
                    // Amount of voided receipts.
                    @SerialName("amount")
                    @Serializable(with = KotlinBigDecimalSerializer::class)
                    val amount: BigDecimal? = null,
                    // Count of voided receipts.
                    @SerialName("count")
                    @Serializable(with = KotlinBigDecimalSerializer::class)
                    val count: BigDecimal
                )
            }
        }
    }
}
