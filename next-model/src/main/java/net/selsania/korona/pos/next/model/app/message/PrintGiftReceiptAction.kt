package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.cloud.integration.jss.JsonSchema

/**
 * The SerialName is the type tag decoders match on, so renaming the class keeps the wire format
 * but changing this tag does not.
 */
@Serializable
@SerialName("PrintGiftReceiptAction")
data class PrintGiftReceiptAction(
    /**
     * The context id of the message to keep track on the context of a conversation.
     */
    @JsonSchema.Description(lines = ["The context id of the message to keep track on the context of a conversation."])
    override val contextId: String,
) : ActionRequest
