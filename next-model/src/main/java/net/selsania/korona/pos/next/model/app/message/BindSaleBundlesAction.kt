/*
 * A serializable action request that carries only the conversation's context id.
 */
package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.cloud.integration.jss.JsonSchema.Description

/**
 * contextId has no default, so decoding fails when it is missing.
 */
@Serializable
@SerialName("BindSaleBundlesAction")
data class BindSaleBundlesAction(
	@Description(lines = ["The context id of the message to keep track on the context of a conversation."])
	override val contextId: String,
) : ActionRequest
