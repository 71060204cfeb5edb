/*
 * Packages a plugin API response from the web browser as an action request, together with the
 * context id that ties it to a conversation.
 */
package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

import net.selsania.korona.pos.cloud.integration.jss.JsonSchema

/**
 * The fixed serial name keeps the serialized type name independent of the Kotlin package and class
 * path.
 */
@Serializable
@SerialName("ProcessPluginApiResponseAction")
data class ProcessPluginApiResponseAction(
    @JsonSchema.Description("The context id of the message to keep track on the context of a conversation.")
    override val contextId: String,
    @JsonSchema.Description("Plugin API response from the webbrowser")
    val response: String
) : ActionRequest
