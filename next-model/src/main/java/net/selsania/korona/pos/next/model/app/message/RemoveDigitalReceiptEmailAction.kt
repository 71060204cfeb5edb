/*
 * Models a serializable action request, identified by its SerialName, that carries nothing beyond
 * the conversation context id ActionRequest requires.
 */
package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

import net.selsania.korona.pos.cloud.integration.jss.JsonSchema

/**
 * Because this is a data class, two instances with the same contextId compare equal and share a
 * hash code.
 */
@Serializable
@SerialName("RemoveDigitalReceiptEmailAction")
data class RemoveDigitalReceiptEmailAction(
    @property:JsonSchema.Description(
        "The context id of the message to keep track on the context of a conversation."
    ) override val contextId: String
) : ActionRequest
