package net.selsania.korona.pos.next.api.client.app.model

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.api.client.app.serialize.KotlinBigDecimalSerializer

@Serializable
@SerialName("ServicePageEndOfDayStatement")
public class ServicePageEndOfDayStatementSchema {
    @Serializable
    @SerialName("Results")
    public class Results {
        @Serializable
        @SerialName("Summaries")
        public class Summaries {
            /**
             * Every field defaults to null, so an entry with any subset of these keys still
             * decodes.
             */
            @Serializable
            @SerialName("Cashiers")
            public data class Cashiers(
                public val cancelledItems: CancelledItems? = null,
                public val cancelledReceipts: CancelledReceipts? = null,
                public val cashier: IdentifierSchema? = null,
                public val receipts: Receipts? = null,
                public val returns: Returns? = null,
                public val voidedReceipts: VoidedReceipts? = null,
            ) {
                /**
                 * count has no default, so decoding fails when its key is absent, while a missing
                 * amount decodes to null. Both values go through KotlinBigDecimalSerializer.
                 */
                @Serializable
                @SerialName("CancelledItems")
                public data class CancelledItems(
                    @Serializable(with = KotlinBigDecimalSerializer::class)
                    @SerialName("amount")
                    public val amount: BigDecimal? = null,
                    @Serializable(with = KotlinBigDecimalSerializer::class)
                    @SerialName("count")
                    public val count: BigDecimal,
                )
            }
        }
    }
}
