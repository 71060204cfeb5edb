/*
 * Defines a serializable action request whose only payload is the conversation context id required
 * by ActionRequest.
 */
package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.cloud.integration.jss.JsonSchema

/**
 * SerialName fixes the polymorphic type name, so renaming the class leaves the serialized name
 * unchanged.
 */
@Serializable
@SerialName("RemoveSignatureAction")
data class RemoveSignatureAction(
    @JsonSchema.Description("The context id of the message to keep track on the context of a conversation.")
    override val contextId: String,
) : ActionRequest
