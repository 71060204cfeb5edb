/*
 * Serializable message carrying an external coupon number within a conversation context, usable as
 * both an ActionRequest and an InputActionResult.
 */
package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.cloud.integration.jss.JsonSchema

/**
 * The explicit serial name fixes the polymorphic JSON type tag, so renaming the class leaves the
 * wire format unchanged.
 */
@Serializable
@SerialName("AddExternalCouponAction")
data class AddExternalCouponAction(
    @JsonSchema.Description(lines = ["The context id of the message to keep track on the context of a conversation."])
    override val contextId: String,

    @JsonSchema.Description(lines = ["The number of the external coupon."])
    val externalCouponNumber: String
) : ActionRequest, InputActionResult
