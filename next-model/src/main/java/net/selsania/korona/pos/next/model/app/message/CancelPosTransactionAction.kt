/*
 * Describes a request to cancel a whole PosTransaction; unlike the payment cancellation, it
 * carries only the contextId.
 */
package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.cloud.integration.jss.JsonSchema

/**
 * The fixed serial name keeps the type tag stable across class renames.
 */
@Serializable
@SerialName("CancelPosTransactionAction")
data class CancelPosTransactionAction(

    @JsonSchema.Description(
        "The context id of the message to keep track on the context of a conversation."
    )
    override val contextId: String,

    ) : ActionRequest
