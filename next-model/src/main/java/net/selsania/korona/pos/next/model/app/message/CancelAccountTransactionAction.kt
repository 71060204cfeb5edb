/*
 * Request message that names one account transaction to cancel by its UUID, along with the
 * conversation context id that ActionRequest requires.
 */
package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.Serializer
import kotlinx.uuid.UUID

import net.selsania.korona.pos.cloud.integration.jss.JsonSchema

/**
 * The fixed serial name keeps the serialized type name stable even if the class is renamed, and
 * the UUID is written through the kotlinx.uuid default serializer named on the field.
 */
@Serializable
@SerialName("CancelAccountTransactionAction")
data class CancelAccountTransactionAction(
    @JsonSchema.Description(
        lines = [
            "The context id of the message to keep track on the context of a conversation."
        ]
    )
    override val contextId: String,
    @JsonSchema.Description(
        lines = [
            "The id of the AccountTransaction on the PosTransaction to cancel"
        ]
    )
    @Serializable(with = Serializer.Default::class)
    val accountTransactionId: UUID
) : ActionRequest
