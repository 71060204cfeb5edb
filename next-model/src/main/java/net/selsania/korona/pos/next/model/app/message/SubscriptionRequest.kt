/*
 * Defines a serializable info request that carries a conversation context id, an event type and a
 * subscribe-or-unsubscribe action, with both enum values wrapped in EnumWrapper and encoded by
 * their own serializers.
 */
package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

import net.selsania.korona.pos.cloud.integration.jss.JsonSchema
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

/**
 * The SerialName fixes the serial name to SubscriptionRequest, so renaming the class leaves the
 * serialized name unchanged.
 */
@Serializable
@SerialName("SubscriptionRequest")
data class SubscriptionRequest(
    @JsonSchema.Description("The context id of the message to keep track on the context of a conversation.")
    override val contextId: String,
    @JsonSchema.Description("The type of Subscription that shall be subscribed to.")
    @Serializable(with = EventType.Serializer::class)
    val eventType: EnumWrapper<EventType>,
    @JsonSchema.Description("To identify whether the client wants to subscribe or unsubscribe.")
    @Serializable(with = ActionType.Serializer::class)
    val actionType: EnumWrapper<ActionType> ) :
    InfoRequest {
        @Serializable
        enum class ActionType{
            SUBSCRIBE,
            UNSUBSCRIBE;

            /**
             * Kotlin delegation forwards every KSerializer member to an EnumWrapperSerializer
             * built from a supplier of all ActionType entries and the ActionType class.
             */
            internal object Serializer : KSerializer<EnumWrapper<ActionType>> by EnumWrapperSerializer({ ActionType.entries.toTypedArray() }, ActionType::class)
        }
    }
