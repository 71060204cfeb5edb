package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.cloud.integration.jss.JsonSchema

/**
 * [ActionRequest] to open the CustomerOrder given by its reference.
 */
@Serializable
@SerialName("OpenCustomerOrderAction")
data class OpenCustomerOrderAction(

	@JsonSchema.Description(lines = [ "The context id of the message to keep track on the context of a conversation." ])
	override val contextId: String,

	@JsonSchema.Description(lines = [ "The reference of the CustomerOrder to open." ])
	@JsonSchema.Definition("Reference")
	val customerOrderReference: Reference

) : ActionRequest, InputActionResult
