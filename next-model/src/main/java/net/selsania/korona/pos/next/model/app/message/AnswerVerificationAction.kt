/*
 * Serializable action request that answers a cashier verification requirement, pairing a
 * conversation context id with a reference to that requirement and the answer given.
 */
package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.cloud.integration.jss.JsonSchema

/**
 * The fixed serial name keeps the type's name in serialized form independent of the Kotlin class
 * name, so renaming the class leaves the serialized name unchanged.
 */
@Serializable
@SerialName("AnswerVerificationAction")
data class AnswerVerificationAction(
    @JsonSchema.Description(lines = ["The context id of the message to keep track on the context of a conversation."])
    override val contextId: String,
    @JsonSchema.Description(lines = ["The reference to the CashierVerificationRequirement, that shall be answered"])
    val verificationReference: Reference,
    @JsonSchema.Description(lines = ["The Answer to that VerificationRequirement"])
    val answer: VerificationAnswer
): ActionRequest
