package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.cloud.integration.jss.JsonSchema

/**
 * @property contextId The context id of the message to keep track on the context of a conversation.
 */
@SerialName("ProduceAction")
@Serializable
data class ProduceAction(
    @JsonSchema.Description("The context id of the message to keep track on the context of a conversation.")
    override val contextId: String
) : ActionRequest
