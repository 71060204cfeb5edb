/*
 * Defines a serializable action request carrying only a conversation context id, encoded under the
 * serial name FinishPosTransactionAction.
 */
package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.cloud.integration.jss.JsonSchema

@Serializable
@SerialName("FinishPosTransactionAction")
data class FinishPosTransactionAction(
    @property:JsonSchema.Description("The context id of the message to keep track on the context of a conversation.")
    override val contextId: String
) : ActionRequest
