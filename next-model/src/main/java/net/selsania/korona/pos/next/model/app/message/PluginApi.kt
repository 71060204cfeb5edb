/*
 * A serializable message whose only payload is a request string, sent as one kind of
 * SubscriptionContent.
 */
package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.Polymorphic
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.cloud.integration.jss.JsonSchema

/**
 * SerialName fixes this type's polymorphic discriminator as "PluginApi", so renaming the class
 * leaves the serialized form unchanged.
 */
@Polymorphic
@Serializable
@SerialName("PluginApi")
data class PluginApi(
    @JsonSchema.Description(lines = ["Plugin API request for the webbrowser"])
    val request: String
) : SubscriptionContent
