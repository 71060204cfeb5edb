/*
 * Holds a list of counted amounts, each pairing a payment method reference with a BigDecimal
 * amount, serialized through kotlinx.serialization.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.service.models

import cloud.apiv3.model.serializer.BigDecimalSerializer
import java.math.BigDecimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.model.app.message.Reference

@Serializable
@SerialName("CashCounting")
data class CashCounting(
    val counts: List<CashCountingEntry>,
) {
    @Serializable
    @SerialName("CashCountingEntry")
    data class CashCountingEntry(
        val paymentMethodReference: Reference,
        @Serializable(with = BigDecimalSerializer::class) val amount: BigDecimal,
    )
}
