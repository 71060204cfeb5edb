package net.selsania.korona.pos.next.api.client.app.model

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.api.client.app.serialize.KotlinBigDecimalSerializer

/**
 * Outer holder only; it declares no properties of its own, and the nested schemas are referenced
 * by their qualified names.
 */
@Serializable
@SerialName(value = "ServicePagePosTransaction")
public class ServicePagePosTransactionSchema {
    /**
     * Private properties are still serialized, since kotlinx.serialization includes every
     * constructor property.
     */
    @Serializable
    @SerialName(value = "Results")
    public data class Results(
        private val total:Total,
    ) {
        @Serializable
        @SerialName(value = "Sales")
        public data class Sales(
            private val total:Total,
        ) {
            @Serializable
            @SerialName(value = "AdditionalSales")
            public data class AdditionalSales(
                private val total:Total,
            ) {
                /**
                 * The five amounts are required and fail decoding if absent. Only taxPayments may
                 * be missing, in which case it decodes as null. The custom serializer handles
                 * BigDecimal, which kotlinx.serialization cannot encode by itself.
                 */
                @Serializable
                @SerialName(value = "Total")
                public data class Total(
                    @Serializable(with = KotlinBigDecimalSerializer::class)
                    private val base:BigDecimal,
                    @Serializable(with = KotlinBigDecimalSerializer::class)
                    private val discount:BigDecimal,
                    @Serializable(with = KotlinBigDecimalSerializer::class)
                    private val gross:BigDecimal,
                    @Serializable(with = KotlinBigDecimalSerializer::class)
                    private val net:BigDecimal,
                    @Serializable(with = KotlinBigDecimalSerializer::class)
                    private val tax:BigDecimal,
                    private val taxPayments:List<TaxPayments>? = null,
                )
            }
        }
    }
}
