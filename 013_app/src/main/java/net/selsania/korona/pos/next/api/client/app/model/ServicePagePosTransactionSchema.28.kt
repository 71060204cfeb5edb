package net.selsania.korona.pos.next.api.client.app.model

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.api.client.app.serialize.KotlinBigDecimalSerializer

@Serializable
@SerialName("ServicePagePosTransaction")
public class ServicePagePosTransactionSchema(
    @SerialName("Amount")
    public val amount: PriceSchema,
    @SerialName("Results")
    public val results: Results,
    @SerialName("TaxPayments")
    public val taxPayments: List<TaxPaymentSchema>? = null
) {
    @Serializable
    @SerialName("Results")
    public class Results(
        @SerialName("Sales")
        public val sales: Sales,
    ) {
        /**
         * The array sits under a "Sale" key inside the "Sales" object, two levels below "Results".
         */
        @Serializable
        @SerialName("Sales")
        public class Sales(
            @SerialName("Sale")
            public val sale: List<Sale>,
        ) {
            @Serializable
            @SerialName("Sale")
            public class Sale(
                @SerialName("UnitPrice")
                public val unitPrice: UnitPrice,
            ) {
                @Serializable
                @SerialName("UnitPrice")
                public class UnitPrice(
                    @Serializable(KotlinBigDecimalSerializer::class)
                    public val base: BigDecimal,
                    @Serializable(KotlinBigDecimalSerializer::class)
                    public val discount: BigDecimal,
                    @Serializable(KotlinBigDecimalSerializer::class)
                    public val gross: BigDecimal,
                    @Serializable(KotlinBigDecimalSerializer::class)
                    public val net: BigDecimal,
                    @Serializable(KotlinBigDecimalSerializer::class)
                    public val tax: BigDecimal,
                    public val taxPayments: List<TaxPayments>? = null,
                ) {
                    @Serializable
                    @SerialName("TaxPayments")
                    public class TaxPayments(
                        @SerialName("Amount")
                        public val amount: PriceSchema,
                        @SerialName("Rate")
                        public val rate: Float,
                    )
                }
            }
        }
    }
}
