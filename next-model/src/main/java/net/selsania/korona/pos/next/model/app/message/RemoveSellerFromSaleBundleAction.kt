package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.Serializer
import kotlinx.uuid.UUID
import net.selsania.korona.pos.cloud.integration.jss.JsonSchema

/**
 * Action to remove the seller from a sale bundle.
 *
 * @property saleBundleId The id of the SaleBundle to remove the seller from.
 */
@Serializable
@SerialName("RemoveSellerFromSaleBundleAction")
data class RemoveSellerFromSaleBundleAction(
    @property:JsonSchema.Description(lines = ["The context id of the message to keep track on the context of a conversation."])
    override val contextId: String,
    @property:JsonSchema.Description(lines = ["The id of the SaleBundle to remove the seller from."])
    @Serializable(with = Serializer.Default::class)
    val saleBundleId: UUID,
) : ActionRequest
