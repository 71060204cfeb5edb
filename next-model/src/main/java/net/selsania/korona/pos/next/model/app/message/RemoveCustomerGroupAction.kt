/*
 * Models a serializable action request whose only payload is the conversation context id that
 * ActionRequest requires.
 */
package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

import net.selsania.korona.pos.cloud.integration.jss.JsonSchema

/**
 * SerialName fixes the serialized type name, so it does not change if the package or class is
 * renamed.
 */
@Serializable
@SerialName("RemoveCustomerGroupAction")
data class RemoveCustomerGroupAction(
    @property:JsonSchema.Description(
        "The context id of the message to keep track on the context of a conversation."
    ) override val contextId: String
) : ActionRequest
