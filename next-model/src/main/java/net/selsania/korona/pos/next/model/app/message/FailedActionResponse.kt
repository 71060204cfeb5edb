/*
 * Reports a failed action as a FailureResult, pairing a translatable message key and optional
 * detail text with debug text and the conversation's context id.
 */
package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.cloud.integration.jss.JsonSchema
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.model.core.MessageKey

/**
 * The message key is serialized through MessageKey.Serializer inside an EnumWrapper. Because
 * failureMessageDescription defaults to null, it may be absent when decoding. The other fields are
 * required.
 */
@Serializable
@SerialName("FailedActionResponse")
data class FailedActionResponse(
    @Serializable(with = MessageKey.Serializer::class)
    @JsonSchema.Description(lines = ["The Failure message key of the failed process (use for translation)."])
    val failureMessageKey: EnumWrapper<MessageKey>,
    @JsonSchema.Description(lines = ["If set, provides a more detailed description of the failure."])
    val failureMessageDescription: String? = null,

    @JsonSchema.Description(lines = ["The Exception message and type of the thrown Exception."])
    val debugMessage: String,

    @JsonSchema.Description(lines = ["The context id of the message to keep track on the context of a conversation."])
    override val contextId: String
) : FailureResult
