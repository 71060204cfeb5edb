/*
 * A serializable ActionRequest, tagged RemoveCustomerAction, whose only payload is the
 * conversation context id that the interface requires.
 */
package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

import net.selsania.korona.pos.cloud.integration.jss.JsonSchema

@Serializable
@SerialName("RemoveCustomerAction")
data class RemoveCustomerAction(
    @JsonSchema.Description(lines = ["The context id of the message to keep track on the context of a conversation."])
    override val contextId: String,
) : ActionRequest
