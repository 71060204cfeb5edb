package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

import net.selsania.korona.pos.cloud.integration.jss.JsonSchema

/**
 * One piece of information that an action lacks (see RequestMissingInformationResponse). T is the
 * action's wrapped Information enum.
 */
@Serializable
@SerialName("MissingInformation")
data class MissingInformation<T>(
    @JsonSchema.Description("The kind of information that is missing.")
    val information: T,
    @JsonSchema.Description("The answers to choose from, if the answer is a choice.")
    val options: List<String>? = null,
    @JsonSchema.Description("The question or text to show when asking for the information.")
    val description: String? = null,
)
