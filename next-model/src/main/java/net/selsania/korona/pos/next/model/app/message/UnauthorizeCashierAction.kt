/*
 * Defines a serializable message holding only a conversation context id, usable both as an action
 * request and as an input action result.
 */
package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

import net.selsania.korona.pos.cloud.integration.jss.JsonSchema

/**
 * The SerialName fixes the type name written during polymorphic serialization, so decoding selects
 * this class by that name.
 */
@Serializable
@SerialName("UnauthorizeCashierAction")
data class UnauthorizeCashierAction(
    @JsonSchema.Description(
        lines = ["The context id of the message to keep track on the context of a conversation."]
    )
    override val contextId: String
) : ActionRequest, InputActionResult
