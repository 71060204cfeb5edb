package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

import net.selsania.korona.pos.cloud.integration.jss.JsonSchema

/**
 * This action is used to set a customer on a transaction.
 */
@Serializable
@SerialName("SetCustomerAction")
data class SetCustomerAction(

    @JsonSchema.Description("The context id of the message to keep track on the context of a conversation.")
    override val contextId: String,

    @JsonSchema.Description("The reference of the customer that shall be set on the PosTransaction.")
    val customerReference: Reference

) : ActionRequest, InputActionResult
