/*
 * Defines a serializable request message that targets one payment by its UUID within a
 * conversation identified by contextId, with the new amount and both reference maps optional and
 * defaulting to null.
 */
package net.selsania.korona.pos.next.model.app.message

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.UUID
import net.selsania.korona.pos.cloud.integration.jss.JsonSchema
import net.selsania.korona.pos.next.model.app.message.serialize.StudioKotlinBigDecimalSerializer
import net.selsania.korona.pos.next.model.app.message.serialize.StudioStringSerializer

/**
 * The SerialName keeps the serialized name fixed at "ModifyPaymentAction" even if the class is
 * renamed. Amount and the exported externalReferences keys and values go through custom Studio
 * serializers, while temporaryExternalReferences uses the default string encoding.
 */
@Serializable
@SerialName("ModifyPaymentAction")
data class ModifyPaymentAction(
    @JsonSchema.Description(lines = ["The context id of the message to keep track on the context of a conversation."])
    override val contextId: String,
    @JsonSchema.Description(lines = ["The id of the specific payment to modify."])
    val paymentId: UUID,
    @Serializable(with = StudioKotlinBigDecimalSerializer::class)
    @JsonSchema.Description(lines = ["The new amount of the payment."])
    val amount: BigDecimal? = null,
    @JsonSchema.Description(lines = ["A map of key-value pairs that are only available in pos and not exported to KORONA.studio."])
    val temporaryExternalReferences: Map<String, String>? = null,
    @JsonSchema.Description(lines = ["A map of key-value pairs that are exported to KORONA.studio."])
    val externalReferences: Map<@Serializable(with = StudioStringSerializer::class) String, @Serializable(with = StudioStringSerializer::class) String>? = null
) : ActionRequest
