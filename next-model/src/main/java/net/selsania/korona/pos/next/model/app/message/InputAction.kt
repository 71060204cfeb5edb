/*
 * Carries one POS input, typed or scanned, as a serializable action request tied to a conversation
 * context. It can also hold an optional fixed value and quantity, which are encoded as BigDecimal
 * through a custom serializer.
 */
package net.selsania.korona.pos.next.model.app.message

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.cloud.integration.jss.JsonSchema
import net.selsania.korona.pos.next.model.app.message.serialize.StudioKotlinBigDecimalSerializer

/**
 * The serial name InputAction marks this type when it is handled as a polymorphic ActionRequest.
 * Value and quantity default to null, so input without them still decodes.
 */
@Serializable
@SerialName("InputAction")
data class InputAction(
    @JsonSchema.Description(
        lines = ["The context id of the message to keep track on the context of a conversation."]
    )
    override val contextId: String,

    @JsonSchema.Description(
        lines = ["The input from the pos (manually or scanner)"]
    )
    val input: String,

    @Serializable(with = StudioKotlinBigDecimalSerializer::class)
    @JsonSchema.Description(
        lines = ["A fixed value for the input (amount or price)"]
    )
    val value: BigDecimal? = null,

    @Serializable(with = StudioKotlinBigDecimalSerializer::class)
    @JsonSchema.Description(
        lines = ["A fixed quantity for the input"]
    )
    val quantity: BigDecimal? = null

) : ActionRequest
