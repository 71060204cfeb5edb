/*
 * Carries a request to switch the active POS profile to the one the posProfileReference points at,
 * with contextId linking it to its conversation.
 */
package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.cloud.integration.jss.JsonSchema

/**
 * The serial name stays the same even if the class is renamed.
 */
@Serializable
@SerialName("SwitchActivePosProfileAction")
data class SwitchActivePosProfileAction(
    @JsonSchema.Description(
        lines = [
            "The context id of the message to keep track on the context of a conversation.",
        ]
    )
    override val contextId: String,
    @JsonSchema.Description(lines = ["The reference to the alternative pos profile."])
    val posProfileReference: Reference,
) : ActionRequest
