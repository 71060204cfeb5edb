/*
 * Request message that names one coupon item to cancel by its UUID, along with the conversation
 * context id that ActionRequest requires.
 */
package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.Serializer
import kotlinx.uuid.UUID

import net.selsania.korona.pos.cloud.integration.jss.JsonSchema

/**
 * The serial name string, not the class name, identifies this type when serialized, so changing
 * that string changes the serialized form.
 */
@Serializable
@SerialName("CancelExternalCouponAction")
data class CancelExternalCouponAction(
    @JsonSchema.Description(
        lines = [
            "The context id of the message to keep track on the context of a conversation."
        ]
    )
    override val contextId: String,
    @JsonSchema.Description(
        lines = [
            "The id of the coupon item to cancel."
        ]
    )
    @Serializable(with = Serializer.Default::class)
    val couponItemId: UUID
) : ActionRequest
