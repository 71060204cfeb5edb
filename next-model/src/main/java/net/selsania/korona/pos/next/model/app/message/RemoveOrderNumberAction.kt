package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.cloud.integration.jss.JsonSchema

/**
 * Action to remove the order number from an order.
 *
 */
@Serializable
@SerialName("RemoveOrderNumberAction")
data class RemoveOrderNumberAction(
    @property:JsonSchema.Description(lines = ["The context id of the message to keep track on the context of a conversation."])
    override val contextId: String,
) : ActionRequest
