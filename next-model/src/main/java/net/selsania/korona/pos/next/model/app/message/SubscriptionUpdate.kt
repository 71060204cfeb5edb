/*
 * Defines a serializable message carrying updated subscription content for one event type, linked
 * to a conversation by its context id and typed as a Result.
 */
package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.cloud.integration.jss.JsonSchema
import net.selsania.korona.pos.next.EnumWrapper

/**
 * When serialized polymorphically, for example as a Result, kotlinx.serialization writes
 * "SubscriptionUpdate" as the class discriminator, and eventType is encoded with
 * EventType.Serializer instead of a generated serializer.
 */
@Serializable
@SerialName("SubscriptionUpdate")
data class SubscriptionUpdate(
    @JsonSchema.Description(
        lines = [
            "The context id of the message to keep track on the context of a conversation."
        ]
    )
    override val contextId: String,
    @JsonSchema.Description(
        lines = [
            "The type of Subscription that's current value is being updated."
        ]
    )
    @Serializable(with = EventType.Serializer::class)
    val eventType: EnumWrapper<EventType>,
    @JsonSchema.Description(
        lines = [
            "The content of the SubscriptionUpdate. Can either be a list of items or a single one, depending on the Subscription's EventType."
        ]
    )
    val content: SubscriptionContent,
) : Result
