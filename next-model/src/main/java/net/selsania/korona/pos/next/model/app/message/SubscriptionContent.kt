package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.Polymorphic
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A sealed interface representing subscription-related content within the application.
 *
 * The interface is marked as `@Polymorphic`, enabling polymorphic serialization and deserialization, allowing
 * subclasses to be serialized with type information. Implementers of this interface
 * may provide different data structures or details related to subscriptions.
 */
@Polymorphic
@Serializable
@SerialName("SubscriptionContent")
sealed interface SubscriptionContent
