/*
 * Describes a request to cancel one payment of a PosTransaction, sent with the conversation's
 * contextId.
 */
package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.Serializer
import kotlinx.uuid.UUID
import net.selsania.korona.pos.cloud.integration.jss.JsonSchema

/**
 * SerialName fixes the polymorphic type name, so renaming the class leaves serialized messages
 * unchanged.
 */
@Serializable
@SerialName("CancelPaymentAction")
data class CancelPaymentAction(

    @JsonSchema.Description(
        "The context id of the message to keep track on the context of a conversation."
    )
    override val contextId: String,

    @Serializable(with = Serializer.Default::class)
    @JsonSchema.Description("The id of the specific payment on the PosTransaction to cancel")
    val paymentId: UUID,
) : ActionRequest
