package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.Serializer
import kotlinx.uuid.UUID
import net.selsania.korona.pos.cloud.integration.jss.JsonSchema

/**
 * Instructs the POS to open the transaction with the given transaction id.
 *
 * @property posTransactionId The UUID of the sales transaction to open. If no transaction is found for that number, a new transaction is created.
 * @property contextId The context id of the message to keep track on the context of a conversation.
 */
@Serializable
@SerialName("OpenPosTransactionAction")
data class OpenPosTransactionAction(
    @JsonSchema.Description("The UUID of the sales transaction to open. If no transaction is found for that number, a new transaction is created.")
    @Serializable(with = Serializer.Default::class)
    val posTransactionId: UUID,

    @JsonSchema.Description("The context id of the message to keep track on the context of a conversation.")
    override val contextId: String,
) : ActionRequest
