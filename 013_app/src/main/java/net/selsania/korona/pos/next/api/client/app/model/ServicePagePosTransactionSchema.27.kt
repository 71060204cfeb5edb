package net.selsania.korona.pos.next.api.client.app.model

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.api.client.app.serialize.KotlinBigDecimalSerializer

@Serializable
@SerialName("ServicePagePosTransaction")
public class ServicePagePosTransactionSchema {
    /**
     * When "Payments" is missing, payments decodes to null rather than an empty list.
     */
    @Serializable
    @SerialName("Results")
    public class Results(
        @SerialName("Payments")
        public val payments: List<Payments>? = null,
    ) {
        /**
         * Sales and Sale declare no fields of their own and serve only as scopes for the nested
         * types.
         */
        @Serializable
        @SerialName("Sales")
        public class Sales {
            @Serializable
            @SerialName("Sale")
            public class Sale {
                /**
                 * Every amount needs an explicit serializer because kotlinx.serialization has none
                 * built in for ionspin BigDecimal. These five amounts have no default, so a
                 * missing key fails decoding. An absent taxPayments decodes to null.
                 */
                @Serializable
                @SerialName("Total")
                public data class Total(
                    @Serializable(with = KotlinBigDecimalSerializer::class)
                    @SerialName("base")
                    public val base: BigDecimal,
                    @Serializable(with = KotlinBigDecimalSerializer::class)
                    @SerialName("discount")
                    public val discount: BigDecimal,
                    @Serializable(with = KotlinBigDecimalSerializer::class)
                    @SerialName("gross")
                    public val gross: BigDecimal,
                    @Serializable(with = KotlinBigDecimalSerializer::class)
                    @SerialName("net")
                    public val net: BigDecimal,
                    @Serializable(with = KotlinBigDecimalSerializer::class)
                    @SerialName("tax")
                    public val tax: BigDecimal,
                    @SerialName("taxPayments")
                    public val taxPayments: List<TaxPayments>? = null,
                ) {
                    /**
                     * All four fields are required when decoding.
                     */
                    @Serializable
                    @SerialName("TaxPayments")
                    public data class TaxPayments(
                        @Serializable(with = KotlinBigDecimalSerializer::class)
                        @SerialName("amount")
                        public val amount: BigDecimal,
                        @SerialName("included")
                        public val included: Boolean,
                        @SerialName("salesTax")
                        public val salesTax: IdentifierSchema,
                        @Serializable(with = KotlinBigDecimalSerializer::class)
                        @SerialName("taxRate")
                        public val taxRate: BigDecimal,
                    )
                }

                /**
                 * Same required amounts and optional taxPayments as Total.
                 */
                @Serializable
                @SerialName("UnitPrice")
                public data class UnitPrice(
                    @Serializable(with = KotlinBigDecimalSerializer::class)
                    @SerialName("base")
                    public val base: BigDecimal,
                    @Serializable(with = KotlinBigDecimalSerializer::class)
                    @SerialName("discount")
                    public val discount: BigDecimal,
                    @Serializable(with = KotlinBigDecimalSerializer::class)
                    @SerialName("gross")
                    public val gross: BigDecimal,
                    @Serializable(with = KotlinBigDecimalSerializer::class)
                    @SerialName("net")
                    public val net: BigDecimal,
                    @Serializable(with = KotlinBigDecimalSerializer::class)
                    @SerialName("tax")
                    public val tax: BigDecimal,
                    @SerialName("taxPayments")
                    public val taxPayments: List<TaxPayments>? = null,
                )
            }
        }
    }
}
