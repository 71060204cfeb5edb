package net.selsania.korona.pos.next.api.client.app.model

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.api.client.app.serialize.KotlinBigDecimalSerializer

@Serializable
@SerialName("ServicePagePosTransaction")
class ServicePagePosTransactionSchema(
    @SerialName("Results")
    private val results: List<Results>?,

) {
    @Serializable
    @SerialName("Results")
    class Results(
        @SerialName("Payments")
        private val payments: List<Payments>?,

    ) {
        /**
         * Amount is non-null with no default, so an entry without it fails to decode.
         */
        @Serializable
        @SerialName("VoucherTransactions")
        class VoucherTransactions(
            @Serializable(KotlinBigDecimalSerializer::class)
            @SerialName("Amount")
            private val amount: BigDecimal,

        ) {
            @Serializable
            @SerialName("Total")
            class Total {
                /**
                 * Keys here are lower camel case, unlike the PascalCase keys around them; amounts
                 * use KotlinBigDecimalSerializer to keep exact decimals.
                 */
                @Serializable
                @SerialName("TaxPayments")
                data class TaxPayments(
                    @Serializable(KotlinBigDecimalSerializer::class)
                    @SerialName("amount")
                    val amount: BigDecimal,
                    @SerialName("included")
                    val included: Boolean,
                    @SerialName("salesTax")
                    val salesTax: IdentifierSchema,
                    @Serializable(KotlinBigDecimalSerializer::class)
                    @SerialName("taxRate")
                    val taxRate: BigDecimal,
                )
            }

            /**
             * The explicit wire names keep the JSON values CREDIT and DEBIT even if a constant is
             * renamed.
             */
            enum class TypeEnum {
                @SerialName("CREDIT") CREDIT, @SerialName("DEBIT") DEBIT,
            }


}

}
}
