/*
 * Defines a serializable request carrying one text answer for a referenced additional-info type,
 * tied to a conversation by its context id.
 */
package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

import net.selsania.korona.pos.cloud.integration.jss.JsonSchema

/**
 * The explicit serial name is the type tag used when encoded polymorphically, so renaming the
 * class leaves serialized data unchanged.
 */
@Serializable
@SerialName("AnswerAdditionalInfoAction")
data class AnswerAdditionalInfoAction(
    @JsonSchema.Description(lines = ["The context id of the message to keep track on the context of a conversation."]) override val contextId: String,
    @JsonSchema.Description(lines = ["The reference to the AdditionalInfoType, that shall be returned"]) val additionalInfoTypeReference: Reference,
    @JsonSchema.Description(lines = ["The Answer to that AdditionalInfo"]) val answer: String,
) : ActionRequest
