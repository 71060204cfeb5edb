package net.selsania.korona.pos.next.api.client.app.model

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.api.client.app.serialize.KotlinBigDecimalSerializer

/**
 * These outer classes hold no fields and only group the nested schema. The serial name drops the
 * Schema suffix.
 */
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
             * Every field defaults to null, so a payload missing any key still decodes. Callers
             * must handle null amounts rather than treat them as zero.
             */
            @Serializable
            @SerialName("CommodityGroups")
            public data class CommodityGroups(

                @SerialName("commodityGroup")
                val commodityGroup: IdentifierSchema? = null,

                @Serializable(KotlinBigDecimalSerializer::class)
                @SerialName("discountAmount")
                val discountAmount: BigDecimal? = null,

                @Serializable(KotlinBigDecimalSerializer::class)
                @SerialName("items")
                val items: BigDecimal? = null,

                @Serializable(KotlinBigDecimalSerializer::class)
                @SerialName("revenue")
                val revenue: BigDecimal? = null
            )
        }
    }
}
