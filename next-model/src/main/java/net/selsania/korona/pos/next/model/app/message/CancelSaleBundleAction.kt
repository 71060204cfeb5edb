/*
 * Serializable request to cancel one sale bundle, carrying the ActionRequest context id and the
 * bundle's UUID.
 */
package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.Serializer
import kotlinx.uuid.UUID

import net.selsania.korona.pos.cloud.integration.jss.JsonSchema

/**
 * SerialName fixes the polymorphic type name, so renaming the Kotlin class keeps the wire format.
 */
@Serializable
@SerialName("CancelSaleBundleAction")
data class CancelSaleBundleAction(
    @JsonSchema.Description("The context id of the message to keep track on the context of a conversation.")
    override val contextId: String,
    @JsonSchema.Description("The id of the specific Sale Bundle on the PosTransaction to cancel")
    @Serializable(with = Serializer.Default::class)
    val saleBundleId: UUID,
) : ActionRequest
