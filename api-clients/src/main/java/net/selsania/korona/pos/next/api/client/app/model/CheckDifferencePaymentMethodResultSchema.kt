/*
 * Models the single decimal difference produced by a payment-method difference check, encoded with
 * kotlinx.serialization.
 */
package net.selsania.korona.pos.next.api.client.app.model

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.model.app.message.serialize.KotlinBigDecimalSerializer

/**
 * Serialized output uses this serial name, so renaming the Kotlin class keeps the wire format.
 */
@Serializable
@SerialName("CheckDifferencePaymentMethodResult")
data class CheckDifferencePaymentMethodResultSchema(
    @Serializable(with = KotlinBigDecimalSerializer::class)
    @SerialName("difference")
    val difference: BigDecimal,
)
