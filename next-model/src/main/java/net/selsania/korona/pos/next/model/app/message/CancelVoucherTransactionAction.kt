/*
 * Serializable request to cancel one voucher transaction, pairing the ActionRequest context id
 * with that transaction's UUID.
 */
package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.Serializer
import kotlinx.uuid.UUID

import net.selsania.korona.pos.cloud.integration.jss.JsonSchema

/**
 * The UUID is encoded through kotlinx.uuid's Serializer.Default, and the explicit SerialName keeps
 * the polymorphic type name stable across class renames.
 */
@Serializable
@SerialName("CancelVoucherTransactionAction")
data class CancelVoucherTransactionAction(
    @JsonSchema.Description("The context id of the message to keep track on the context of a conversation.")
    override val contextId: String,
    @JsonSchema.Description("The id of the voucher transaction on the PosTransaction to cancel.")
    @Serializable(with = Serializer.Default::class)
    val voucherTransactionId: UUID
) : ActionRequest
