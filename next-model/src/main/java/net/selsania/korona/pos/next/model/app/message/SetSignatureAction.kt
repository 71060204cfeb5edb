/*
 * A serializable action request that carries a signature image together with an optional
 * transcription, with each property described for the JSON schema.
 */
package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.cloud.integration.jss.JsonSchema
import net.selsania.korona.pos.next.model.app.message.serialize.StudioStringSerializer

/**
 * SerialName fixes the polymorphic type name, and transcription defaults to null, so decoding
 * accepts messages that omit it.
 */
@Serializable
@SerialName("SetSignatureAction")
data class SetSignatureAction(
    @JsonSchema.Description(
        lines = [
            "The context id of the message to keep track on the context of a conversation."
        ]
    )
    override val contextId: String,
    @JsonSchema.Description(
        lines = [
            "A black and white image of the signature. Format can be PNG (preferred) or JPG."
        ]
    )
    val image: Image,
    @JsonSchema.Description(
        lines = [
            "Optional transcription of the given signature.",
        ]
    )
    @Serializable(StudioStringSerializer::class)
    val transcription: String? = null,
) : ActionRequest
