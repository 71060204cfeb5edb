/*
 * Pairs a decimal amount with a payment-method reference for kotlinx.serialization, encoding the
 * amount through the custom decimal serializer.
 */
package net.selsania.korona.pos.next.api.client.app.model

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.model.app.message.serialize.KotlinBigDecimalSerializer

/**
 * The explicit serial name is the name used when serialized, so renaming the Kotlin class leaves
 * that form unchanged.
 */
@Serializable
@SerialName("CheckDifferencePaymentMethod")
data class CheckDifferencePaymentMethodSchema(
    @Serializable(with = KotlinBigDecimalSerializer::class)
    @SerialName("amount")
    val amount: BigDecimal,
    // Serialized polymorphically; the "type" discriminator comes from ReferenceSchemaInterface.
    @SerialName("paymentMethodReference")
    val paymentMethodReference: ReferenceSchemaInterface,
)
