package net.selsania.korona.pos.next.api.client.app.model

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import net.selsania.korona.pos.next.api.client.app.serialize.KotlinBigDecimalSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Service page for the whole end of day statement.
 *
 * @param id The identifier of the entity.
 * @param number The number of the End of day.
 * @param startDate The start date of the End of day.
 * @param endDate The end date of the End of day.
 * @param closure The timestamp of closure of the End of day.
 * @param status The last known status of the End of day service.
 * @param cashRegister The cash register.
 * @param clerk The clerk.
 */
@Serializable
@SerialName("ServicePageEndOfDayStatement")
data class ServicePageEndOfDayStatementSchema(
    /** The identifier of the entity. */
    @SerialName("id") val id: UUID,
    /** The number of the End of day. */
    @SerialName("number") val number: String,
    /** The start date of the End of day. */
    @SerialName("startDate") val startDate: String,
    /** The end date of the End of day. */
    @SerialName("endDate") val endDate: String,
    /** The timestamp of closure of the End of day. */
    @SerialName("closure") val closure: LocalDateTime,
    /** The last known status of the End of day service. */
    @SerialName("status") val status: StatusSchema,
    /** The cash register. */
    @SerialName("cashRegister") val cashRegister: CashRegisterSchema,
    /** The clerk. */
    @SerialName("clerk") val clerk: ClerkSchema,
) {
    /**
     * The List of Results in the bill.
     *
     * @param summaries Match against summaries of the end-of-day statement.
     */
    @Serializable
    @SerialName("Results")
    data class Results(
        /** Match against summaries of the end-of-day statement. */
        @SerialName("Summaries") val summaries: Summaries? = null,
        @SerialName("CashOnHandSummary") val cashOnHandSummary: CashOnHandSummary? = null,
        @SerialName("CashDrawerTransactionSubtotals") val cashDrawerTransactionSubtotals: List<CashDrawerTransactionSubtotals>? = null,
    ) {
        /**
         * Summaries of final amounts.
         *
         * @param payments The payment details for various payment methods.
         */
        @Serializable
        @SerialName("Summaries")
        data class Summaries(
            /** The payment details for various payment methods. */
            @SerialName("Payments") val payments: List<Payments>? = null,
        ) {
            /**
             * The sale details of a payment method.
             *
             * @param actualAmount The actual amount paid using the payment mode.
             * @param expectedAmount The expected amount paid using the payment mode.
             * @param paymentMethod The payment method.
             */
            @Serializable
            @SerialName("Payments")
            data class Payments(
                /** The actual amount paid using the payment mode. */
                @Serializable(with = KotlinBigDecimalSerializer::class)
                @SerialName("actualAmount") val actualAmount: BigDecimal? = null,
                /** The expected amount paid using the payment mode. */
                @Serializable(with = KotlinBigDecimalSerializer::class)
                @SerialName("expectedAmount") val expectedAmount: BigDecimal? = null,
                /** The payment method. */
                @SerialName("paymentMethod") val paymentMethod: IdentifierSchema? = null,
            )
        }
    }
}
