/*
 * Defines a serializable action request, containing only the conversation context id, that asks
 * for the current point-of-sale transaction to be parked.
 */
package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.cloud.integration.jss.JsonSchema

/**
 * The explicit serial name keeps the polymorphic type discriminator stable even if the class is
 * renamed.
 */
@Serializable
@SerialName("ParkPosTransactionAction")
data class ParkPosTransactionAction(
    @JsonSchema.Description(
        lines = [
            "The context id of the message to keep track on the context of a conversation."
        ]
    )
    override val contextId: String,
) : ActionRequest
