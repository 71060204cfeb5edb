/*
 * A serializable message that asks for a cashier to be authorized by pin, optionally with a
 * password. It implements both ActionRequest and InputActionResult, so the same type can be used
 * in either role.
 */
package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.cloud.integration.jss.JsonSchema.Description

/**
 * The serial name is fixed to the literal string, so renaming the class leaves the serialized name
 * unchanged. The password is null when it is omitted.
 */
@Serializable
@SerialName("AuthorizeCashierAction")
data class AuthorizeCashierAction(
	@Description(lines = ["The context id of the message to keep track on the context of a conversation."])
	override val contextId: String,
	@Description(lines = [
		"The pin of the cashier to authorize"
	])
	val pin: String,
	@Description(lines = [
		"The password of the cashier to authorize",
		"If provided will be checked",
		"Could be requested if so defined in the pos profile"
	])
	val password: String? = null,
) : ActionRequest, InputActionResult
