/*
 * Defines the serialized message carrying the email address that the transaction is sent to after
 * it finishes, plus the conversation's context id; it implements both ActionRequest and
 * InputActionResult.
 */
package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

import net.selsania.korona.pos.cloud.integration.jss.JsonSchema

/**
 * Renaming the SerialName changes the type tag written in polymorphic output, so messages encoded
 * under the old tag would no longer decode to this class.
 */
@Serializable
@SerialName("SetDigitalReceiptEmailAction")
data class SetDigitalReceiptEmailAction(
    @JsonSchema.Description("The context id of the message to keep track on the context of a conversation.")
    override val contextId: String,

    @JsonSchema.Description("The email address, the transaction shall be sent to after finishing.")
    val email: String,
) : ActionRequest, InputActionResult
