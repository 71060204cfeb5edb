/*
 * Holds one payment method reference with a decimal amount, as a kotlinx.serialization model
 * tagged with the serial name CheckDifferencePaymentMethod.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.service.models

import cloud.apiv3.model.serializer.BigDecimalSerializer
import net.selsania.korona.pos.cloud.integration.jss.JsonSchema
import net.selsania.korona.pos.next.model.app.message.Reference
import java.math.BigDecimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization has no built-in BigDecimal support, so amount needs the explicit
 * BigDecimalSerializer.
 */
@Serializable
@SerialName("CheckDifferencePaymentMethod")
data class CheckDifferencePaymentMethod(
    @JsonSchema.Definition("Reference")
    val paymentMethodReference: Reference,
    @Serializable(BigDecimalSerializer::class)
    val amount: BigDecimal,
)
