/*
 * A serializable message carrying an order number, usable both as an action request and as an
 * input action result.
 */
package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.cloud.integration.jss.JsonSchema
import net.selsania.korona.pos.next.model.app.message.serialize.StudioStringSerializer

/**
 * SerialName fixes the polymorphic type name, so renaming the Kotlin class keeps the serialized
 * type unchanged.
 */
@Serializable
@SerialName("SetOrderNumberAction")
data class SetOrderNumberAction(
    @JsonSchema.Description(
        lines = [
            "The context id of the message to keep track on the context of a conversation."
        ]
    )
    override val contextId: String,
    @JsonSchema.Description(
        lines = [
            "The order number that shall be set on the PosTransaction.",
        ]
    )
    @Serializable(StudioStringSerializer::class)
    val orderNumber: String,
) : ActionRequest, InputActionResult
