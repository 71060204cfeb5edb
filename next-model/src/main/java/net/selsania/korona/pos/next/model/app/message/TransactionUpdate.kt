package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

import net.selsania.korona.pos.cloud.integration.jss.JsonSchema

/**
 * Result class for messages that update the pos transaction
 */
@Serializable
@SerialName("TransactionUpdate")
data class TransactionUpdate(
    @JsonSchema.Description(lines = ["The context id of the message to keep track on the context of a conversation."])
    override val contextId: String,
    @JsonSchema.Description(lines = ["The resulting PosTransaction after executing a modifying action."])
    val transaction: PosTransaction
) : Result
