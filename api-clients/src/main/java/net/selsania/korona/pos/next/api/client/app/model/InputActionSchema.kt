/*
 * Serializable payload carrying an input string for a context, with optional quantity and value
 * decimals encoded through a custom BigDecimal serializer.
 */
package net.selsania.korona.pos.next.api.client.app.model

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.model.app.message.serialize.KotlinBigDecimalSerializer

/**
 * Serial name identifying this class when it is encoded polymorphically; the null defaults let
 * quantity and value be absent from decoded input.
 */
@SerialName("InputAction")
@Serializable
public data class InputActionSchema(
    val contextId: String,
    val input: String,
    @Serializable(with = KotlinBigDecimalSerializer::class)
    val quantity: BigDecimal? = null,
    @Serializable(with = KotlinBigDecimalSerializer::class)
    val value: BigDecimal? = null,
)
