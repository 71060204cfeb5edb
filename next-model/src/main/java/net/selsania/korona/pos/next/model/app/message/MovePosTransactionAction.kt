/*
 * Defines a serializable action request that asks for a POS transaction to move to another POS,
 * carrying the conversation's context id and the target POS id.
 */
package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.Serializer
import kotlinx.uuid.UUID
import net.selsania.korona.pos.cloud.integration.jss.JsonSchema

/**
 * The fixed serial name identifies this type in encoded messages even if the class is renamed or
 * moved, and targetPosId is encoded through Serializer.Default.
 */
@Serializable
@SerialName("MovePosTransactionAction")
@Deprecated("Shall not be used anymore")
data class MovePosTransactionAction(
    @JsonSchema.Description("The context id of the message to keep track on the context of a conversation.")
    override val contextId: String,
    @JsonSchema.Description("The id of the target pos to move the pos transaction to.")
    @Serializable(with = Serializer.Default::class)
    val targetPosId: UUID,
) :
    ActionRequest
