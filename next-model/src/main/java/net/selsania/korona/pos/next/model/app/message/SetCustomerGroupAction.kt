/*
 * Defines the serialized message that asks for a customer group, given by reference, to be set on
 * the transaction; it carries the conversation's context id and is both an ActionRequest and an
 * InputActionResult.
 */
package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

import net.selsania.korona.pos.cloud.integration.jss.JsonSchema

/**
 * The SerialName value is the type tag used when this class is encoded polymorphically, so it is
 * what identifies the message.
 */
@Serializable
@SerialName("SetCustomerGroupAction")
data class SetCustomerGroupAction(
    @JsonSchema.Description("The context id of the message to keep track on the context of a conversation.")
    override val contextId: String,

    @JsonSchema.Description("The reference to the CustomerGroup that shall be set on the PosTransaction.")
    val customerGroupReference: Reference,
): ActionRequest, InputActionResult
