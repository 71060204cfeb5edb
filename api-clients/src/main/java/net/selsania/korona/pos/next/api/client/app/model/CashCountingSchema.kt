/*
 * Defines a serializable cash-count payload holding a list of entries, each pairing a decimal
 * amount with a payment method reference.
 */
package net.selsania.korona.pos.next.api.client.app.model

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import net.selsania.korona.pos.next.model.app.message.serialize.KotlinBigDecimalSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("CashCounting")
data class CashCountingSchema(
    @SerialName("counts")
    val counts: List<Counts>,
) {
    /**
     * The amount needs the explicit KotlinBigDecimalSerializer because kotlinx.serialization has
     * no built-in serializer for the bignum BigDecimal type.
     */
    @Serializable
    @SerialName("Counts")
    data class Counts(
        @Serializable(with = KotlinBigDecimalSerializer::class)
        @SerialName("amount")
        val amount: BigDecimal,
        @SerialName("paymentMethodReference")
        val paymentMethodReference: ReferenceSchemaInterface,
    )
}
